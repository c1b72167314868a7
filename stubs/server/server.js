'use strict';
// Replacement for the app's three back-ends (hr-api, wcs-api, notify-bot) and its Socket.IO
// server, written for tests and demos. This file is the core: listeners, routing, the Token
// check, the in-memory state, helpers and test routes. Endpoints live in routes/<module>.js,
// seed data in data/<module>.json (see README.md).
const fs = require('fs');
const path = require('path');
const https = require('https');
const crypto = require('crypto');
const { Server } = require('socket.io');

const BIND = process.env.BIND || '127.0.0.1';
const CERT_DIR = process.env.CERT_DIR || path.join(__dirname, 'certs');
const HR_PORT = +(process.env.HR_PORT || 8889);       // hr-api.example
const HTTPS_PORT = +(process.env.HTTPS_PORT || 443);  // wcs-api.example, notify-bot.example (by Host)
const SOCKET_PORT = +(process.env.SOCKET_PORT || 3000); // notify-socket.example
const HOSTS_443 = { 'wcs-api.example': 'wcs', 'notify-bot.example': 'bot' };
const PAGE_SIZE = 10;
const LOG_FILE = process.env.LOG_FILE;

function log(...a) {
  const line = [new Date().toISOString(), ...a].join(' ');
  console.log(line);
  if (LOG_FILE) fs.appendFileSync(LOG_FILE, line + '\n');
}

// ---------------------------------------------------------------------------------------------
// State: the core keys below, plus every top-level key of every data/*.json (a key may come
// from one file only). /__test/reset loads it all again.
const state = {};
function loadState() {
  for (const k of Object.keys(state)) delete state[k];
  Object.assign(state, { sessions: {}, notifications: [], botMessages: [], botUsers: {}, counters: {} });
  const owner = {};
  const dir = path.join(__dirname, 'data');
  for (const f of fs.readdirSync(dir).filter((f) => f.endsWith('.json')).sort()) {
    const seed = JSON.parse(fs.readFileSync(path.join(dir, f), 'utf8'));
    for (const [k, v] of Object.entries(seed)) {
      if (k in state) throw new Error(`data/${f}: state key "${k}" already comes from ${owner[k] || 'the core'}`);
      state[k] = v;
      owner[k] = f;
    }
  }
}

// ---------------------------------------------------------------------------------------------
// Replies. A handler returns a JSON value (sent with 200), or ctx.reply(...)/ctx.file(...), or
// throws ctx.fail(status, message) (sent as {"ErrorMessage": message, ...extra}).
class Reply {
  constructor(status, body, contentType) { Object.assign(this, { status, body, contentType }); }
}
const reply = (status, body) => new Reply(status, body);
const file = (body, contentType = 'application/octet-stream') => new Reply(200, body, contentType);
function fail(status, message, extra = {}) {
  const e = new Error(message);
  e.reply = new Reply(status, { ErrorMessage: message, ...extra });
  return e;
}

// ---------------------------------------------------------------------------------------------
// Helpers for modules.
const pad = (n, w = 2) => String(n).padStart(w, '0');
// fmt(date, 'dd/MM/yyyy HH:mm:ss'); tokens yyyy MM dd HH mm ss, everything else is literal.
function fmt(d, pattern) {
  const v = { yyyy: pad(d.getFullYear(), 4), MM: pad(d.getMonth() + 1), dd: pad(d.getDate()),
    HH: pad(d.getHours()), mm: pad(d.getMinutes()), ss: pad(d.getSeconds()) };
  return pattern.replace(/yyyy|MM|dd|HH|mm|ss/g, (t) => v[t]);
}
const iso = (d = new Date()) => fmt(d, 'yyyy-MM-ddTHH:mm:ss');      // record dates (app → substring)
const oracle = (d = new Date()) => fmt(d, 'dd/MM/yyyy HH:mm:ss');   // "Oracle" dates
const dmy = (d = new Date()) => fmt(d, 'dd/MM/yyyy');
const dmyhm = (d = new Date()) => fmt(d, 'dd/MM/yyyy HH:mm');
const ymd = (d = new Date()) => fmt(d, 'yyyy-MM-dd');
// Accepts dd/MM/yyyy[ HH:mm[:ss]] and yyyy-MM-dd[(T| )HH:mm[:ss[.fff]]]; local time; null if invalid.
function parseDate(s) {
  if (s instanceof Date) return s;
  if (typeof s !== 'string') return null;
  let m = s.trim().match(/^(\d{2})\/(\d{2})\/(\d{4})(?:[ T](\d{2}):(\d{2})(?::(\d{2}))?)?$/);
  let y, mo, d, h, mi, se;
  if (m) [, d, mo, y, h = 0, mi = 0, se = 0] = m;
  else if ((m = s.trim().match(/^(\d{4})-(\d{2})-(\d{2})(?:[ T](\d{2}):(\d{2})(?::(\d{2}))?(?:\.\d+)?)?$/))) [, y, mo, d, h = 0, mi = 0, se = 0] = m;
  else return null;
  const date = new Date(+y, +mo - 1, +d, +h, +mi, +se);
  return date.getMonth() === +mo - 1 && date.getDate() === +d ? date : null;
}
// Optional request values: absent, "", " ", "null" all mean "not set".
const opt = (v) => (v === undefined || v === null || String(v).trim() === '' || v === 'null' ? null : v);

// Paging envelope {INFORMATION, DATA}; adds RN (1-based over the whole list) to each row.
function page(rows, pageParam, size = PAGE_SIZE) {
  const p = Math.max(1, parseInt(pageParam, 10) || 1);
  const data = rows.slice((p - 1) * size, p * size).map((r, i) => ({ ...r, RN: String((p - 1) * size + i + 1) }));
  return { INFORMATION: { ROW_COUNT: String(rows.length), NUMBER_OF_PAGES: String(Math.ceil(rows.length / size)), PAGE: String(p) }, DATA: data };
}

// Document numbers: "<PREFIX>-yyyyMM-0001"; isTaken(no) skips numbers seeds already use.
function nextDocNum(prefix, isTaken = () => false) {
  const key = `${prefix}-${fmt(new Date(), 'yyyyMM')}`;
  let no;
  do { state.counters[key] = (state.counters[key] || 0) + 1; no = `${key}-${pad(state.counters[key], 4)}`; } while (isTaken(no));
  return no;
}
const nextId = (name) => String((state.counters[name] = (state.counters[name] || 0) + 1));

const emp = (username) => (username == null ? undefined : (state.employees || {})[username]);
const unreadCount = (username) =>
  state.notifications.filter((n) => n.USER_ID === username && n.IS_READ !== '1' && !n.DELETED_AT).length;

let io; // set below
// Adds an HR notification and, unless n.bot === false, a notify-bot message
// (n.bot = {type, data, actions} overrides the defaults) for `username`, then emits
// socket.io "new_message" to that user's room.
function notify(username, n = {}) {
  const now = new Date();
  const notification = {
    ID: nextId('#notification'), USER_ID: username, EMPLOYEE_ID: n.EMPLOYEE_ID ?? username,
    EMPLOYEE_NAME: n.EMPLOYEE_NAME ?? emp(username)?.FULLNAME ?? '', DOC_NUM: n.DOC_NUM ?? '',
    DOC_TYPE: n.DOC_TYPE ?? '', TITLE: n.TITLE ?? '', MESSAGE: n.MESSAGE ?? '', DATA: n.DATA ?? {},
    IS_READ: '0', READ_AT: null, CREATED_AT: iso(now), DELETED_AT: null,
  };
  state.notifications.push(notification);
  let message = null;
  if (n.bot !== false) {
    const bot = n.bot || {};
    const text = `${notification.TITLE}\n${notification.MESSAGE.replace('{data}', notification.DOC_NUM)}`
      .replace(/<br\s*\/?>/gi, '\n').replace(/<[^>]*>/g, '');
    message = { id: nextId('#botMessage'), username, app_id: 'HRSYSTEM', type: bot.type || 'text',
      data: bot.data ?? text.trim(), actions: bot.actions || [], date: oracle(now), delivered: false };
    state.botMessages.push(message);
  }
  if (io) io.to(String(username)).emit('new_message', { id: message && message.id });
  log('notify', username, notification.DOC_TYPE, notification.DOC_NUM, notification.TITLE);
  return { notification, message };
}

// ---------------------------------------------------------------------------------------------
// Routing: service ('hr' | 'wcs' | 'bot') + METHOD + lower-cased path + Type header (a route
// registered with type null answers any Type). A path ending in '/*' also matches longer paths;
// the rest (original case) is req.suffix, e.g. '/api/benefittransaction/*' → 'BEN-202401-0001'.
const routes = new Map();
function route(service, method, p, type, handler, opts = {}) {
  const key = `${service} ${method.toUpperCase()} ${p.toLowerCase()} ${type ? type.toLowerCase() : '*'}`;
  if (routes.has(key)) throw new Error(`route registered twice: ${key}`);
  routes.set(key, { handler, auth: opts.auth !== false });
}
function findRoute(service, method, rawPath, type) {
  const t = (type || '').toLowerCase();
  const get = (p) => routes.get(`${service} ${method} ${p.toLowerCase()} ${t}`) || routes.get(`${service} ${method} ${p.toLowerCase()} *`);
  const segs = rawPath.replace(/(.)\/+$/, '$1').split('/');
  const exact = get(segs.join('/'));
  if (exact) return { r: exact, suffix: '' };
  for (let i = segs.length; i > 1; i--) {
    const r = get(segs.slice(0, i).join('/') + '/*');
    if (r) return { r, suffix: segs.slice(i).map(decodeURIComponent).join('/') };
  }
  return null;
}

function parseBody(raw, contentType = '') {
  const text = raw.toString('utf8');
  if (!text.trim() || /multipart\//i.test(contentType)) return {}; // multipart: use req.rawBody
  if (/x-www-form-urlencoded/i.test(contentType)) return Object.fromEntries(new URLSearchParams(text));
  try { return JSON.parse(text); } catch (e) { throw fail(400, 'Invalid JSON body'); }
}

function send(res, out) {
  const r = out instanceof Reply ? out : new Reply(200, out === undefined ? {} : out);
  const isBuf = Buffer.isBuffer(r.body) || typeof r.body === 'string';
  const data = Buffer.from(isBuf && r.contentType ? r.body : JSON.stringify(r.body));
  res.writeHead(r.status, { 'Content-Type': r.contentType || 'application/json; charset=utf-8', 'Content-Length': data.length });
  res.end(data);
  return r;
}

function handle(service, req, res) {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', async () => {
    const url = new URL(req.url, 'https://localhost');
    // POST /__test/set {"unreachable": true}: every other request gets its connection dropped, as from a host that is down.
    if (state.unreachable && !url.pathname.startsWith('/__test')) return req.socket.destroy();
    const type = req.headers['type'] || '';
    const token = req.headers['token'];
    let user;
    let out;
    try {
      const found = findRoute(service, req.method, url.pathname, type);
      if (!found) throw fail(404, `No route for ${req.method} ${url.pathname}${type ? ` (Type ${type})` : ''}`);
      const session = token && token !== 'null' ? state.sessions[token] : undefined;
      user = session && emp(session.USERNAME);
      if (found.r.auth && !user) {
        throw fail(401, 'Unauthorized', service === 'bot' ? { success: false, message: 'Unauthorized' } : {});
      }
      const rawBody = Buffer.concat(chunks);
      out = await found.r.handler({
        service, method: req.method, path: url.pathname.toLowerCase(), suffix: found.suffix, type,
        query: Object.fromEntries(url.searchParams), body: parseBody(rawBody, req.headers['content-type']),
        rawBody, headers: req.headers, token, session, user, username: user && user.USERNAME,
        device: req.headers['device'] || '',
      });
    } catch (e) {
      if (!e.reply) log('ERROR', e.stack);
      out = e.reply || new Reply(500, { ErrorMessage: `Server error: ${e.message}` });
    }
    const r = send(res, out);
    log(r.status, service, req.method, url.pathname + url.search, type ? `Type=${type}` : '', user ? `user=${user.USERNAME}` : '',
      r.status >= 400 && r.body ? JSON.stringify(r.body) : '');
  });
}

// ---------------------------------------------------------------------------------------------
// Context handed to every routes/<module>.js: module.exports = (ctx) => { ctx.hr(...); ... }
const ctx = {
  state, log, route,
  hr: (method, p, type, handler, opts) => route('hr', method, p, type, handler, opts),
  wcs: (method, p, type, handler, opts) => route('wcs', method, p, type, handler, opts),
  bot: (method, p, handler, opts) => route('bot', method, p, null, handler, opts),
  reply, file, fail, page, PAGE_SIZE, fmt, iso, oracle, dmy, dmyhm, ymd, parseDate, opt,
  nextDocNum, nextId, emp, unreadCount, notify,
  newToken: () => crypto.randomBytes(24).toString('hex'),
};

// Test-only routes (hr-api, no Token).
function merge(target, src) {
  for (const [k, v] of Object.entries(src)) {
    const both = v && typeof v === 'object' && !Array.isArray(v) && target[k] && typeof target[k] === 'object' && !Array.isArray(target[k]);
    if (both) merge(target[k], v); else target[k] = v;
  }
  return target;
}
const noAuth = { auth: false };
route('hr', 'POST', '/__test/set', null, (req) => { merge(state, req.body); return { SuccessMessage: 'OK' }; }, noAuth);
route('hr', 'POST', '/__test/reset', null, () => { loadState(); return { SuccessMessage: 'OK' }; }, noAuth);
route('hr', 'POST', '/__test/expire', null, (req) => {
  const { token, username } = req.body;
  const gone = Object.keys(state.sessions).filter((t) => (token ? t === token : username ? state.sessions[t].USERNAME === username : true));
  gone.forEach((t) => delete state.sessions[t]);
  return { SuccessMessage: 'OK', expired: gone.length };
}, noAuth);
route('hr', 'POST', '/__test/notify', null, (req) => notify(req.body.username, req.body), noAuth);
route('hr', 'GET', '/__test/state', null, (req) => (req.query.key ? state[req.query.key] ?? null : state), noAuth);

loadState();
for (const f of fs.readdirSync(path.join(__dirname, 'routes')).filter((f) => f.endsWith('.js')).sort()) {
  require(path.join(__dirname, 'routes', f))(ctx);
}

// ---------------------------------------------------------------------------------------------
// Listeners.
const tls = { key: fs.readFileSync(path.join(CERT_DIR, 'server-key.pem')), cert: fs.readFileSync(path.join(CERT_DIR, 'server-cert.pem')) };
const hr = https.createServer(tls, (req, res) => handle('hr', req, res));
const web = https.createServer(tls, (req, res) => {
  const service = HOSTS_443[(req.headers.host || '').replace(/:\d+$/, '').toLowerCase()];
  if (service) return handle(service, req, res);
  req.resume();
  send(res, new Reply(404, { ErrorMessage: `Unknown host ${req.headers.host}` }));
});
const sockHttp = https.createServer(tls);
io = new Server(sockHttp, { cors: { origin: '*' }, allowEIO3: true });
ctx.io = io;
io.on('connection', (socket) => {
  const username = String(socket.handshake.query.username ?? '');
  socket.join(username);
  log('socket connected', socket.id, 'username=' + username);
  socket.on('ping', () => log('socket ping from', username));
  socket.on('disconnect', (reason) => log('socket disconnected', username, reason));
});

const listen = (srv, port, name) => new Promise((resolve, reject) => {
  srv.once('error', reject);
  srv.listen(port, BIND, () => { log(`${name} listening on https://${BIND}:${port}`); resolve(); });
});
Promise.all([listen(hr, HR_PORT, 'hr-api'), listen(web, HTTPS_PORT, 'wcs-api/notify-bot'), listen(sockHttp, SOCKET_PORT, 'notify-socket')])
  .then(() => { if (process.env.READY_FILE) fs.writeFileSync(process.env.READY_FILE, String(process.pid)); log('READY pid', process.pid); })
  .catch((e) => { log('cannot listen:', e.message); process.exit(1); });

const stop = (why) => { log('stopping:', why); io.close(); hr.close(); web.close(); process.exit(0); };
setTimeout(() => stop('MAX_LIFETIME_S reached'), 1000 * +(process.env.MAX_LIFETIME_S || 1800)).unref();
process.on('SIGTERM', () => stop('SIGTERM'));
process.on('SIGINT', () => stop('SIGINT'));
if (process.env.STOP_ON_STDIN_EOF === '1') { process.stdin.on('end', () => stop('stdin closed')); process.stdin.resume(); }
