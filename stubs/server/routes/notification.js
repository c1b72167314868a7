'use strict';
// HR notifications (/api/notification) and the notify-bot messaging feed
// (https://notify-bot.example /api/Message, /api/Message/unread, /api/Event/action).
// Rows live in the core's state.notifications / state.botMessages; ctx.notify adds them and emits
// socket.io "new_message" to the user's room. The seed rows of data/notification.json
// ("notificationSeed") are added the first time they are needed after a start or a /__test/reset,
// since the core owns those two keys; its "documents" go into state.<key> the same way.
//
// For other modules:
//   ctx.approvalActions(docNum) → the feed actions of a message to an approver:
//     [{label:"APPROVE", text:"APPROVE <docNum>"}, {label:"REJECT", text:"REJECT <docNum>"}]
//   ctx.notifyDecision(docType, doc, approved, approverUsername) → tells the requester that a
//     UPL/OVP/BEN/TRQ document was approved or rejected (HR notification with the DATA the app reads).

// Where each module keeps its documents: state key, doc-number, requester and status fields.
const DOCS = {
  UPL: { key: 'upl', no: 'DOC_NUM', emp: 'PIB_EMP', status: 'APPROVE', by: 'APPROVE_BY', date: 'APPROVE_DATE', desc: 'APPROVE_DESC' },
  OVP: { key: 'ovp', no: 'DOC_NUM', emp: 'EMPLOYEE_ID', status: 'APPROVED', by: 'APPROVED_BY', date: 'APPROVED_DATE', desc: 'APPROVED_DESC' },
  // benefit claims keep their status in words (routes/benefit.js); codes maps the app's codes to them
  BEN: { key: 'ben', no: 'DOC_NUM', emp: 'EMPLOYEE_ID', status: 'STATUS', by: 'APR_BY', date: 'APR_DATE',
    codes: { '': 'Requested', H: 'Hold', A: 'Approved', R: 'Rejected' } },
  TRQ: { key: 'trq', no: 'CODE', emp: 'EMPLOYEE_ID', status: 'APV_STATUS', by: 'APR_BY', date: 'APR_DATE' },
};

module.exports = (ctx) => {
  const s = ctx.state;
  const docs = (type) => Object.values(s[DOCS[type].key] || {});
  const findDoc = (docNum) => {
    for (const type of Object.keys(DOCS)) {
      const doc = docs(type).find((d) => d[DOCS[type].no] === docNum);
      if (doc) return { type, doc };
    }
    return {};
  };

  function seed() {
    const sd = s.notificationSeed;
    if (!sd || sd.added) return;
    sd.added = true;
    for (const n of sd.notifications || []) {
      s.notifications.push({ ID: ctx.nextId('#notification'), EMPLOYEE_ID: n.USER_ID, EMPLOYEE_NAME: ctx.emp(n.USER_ID)?.FULLNAME ?? '',
        DOC_NUM: '', DOC_TYPE: '', DATA: {}, IS_READ: '0', READ_AT: null, DELETED_AT: null, ...n });
    }
    for (const { actionDoc, ...m } of sd.botMessages || []) {
      s.botMessages.push({ id: ctx.nextId('#botMessage'), app_id: 'HRSYSTEM', type: 'text', delivered: true,
        actions: actionDoc ? ctx.approvalActions(actionDoc) : [], ...m });
    }
    for (const [key, rows] of Object.entries(sd.documents || {})) {
      if (!s[key]) s[key] = [];
      if (Array.isArray(s[key])) s[key].push(...rows); else rows.forEach((r) => { s[key][r.DOC_NUM || r.CODE] = r; });
    }
  }
  const unreadCount = ctx.unreadCount;
  ctx.unreadCount = (username) => { seed(); return unreadCount(username); };

  ctx.approvalActions = (docNum) => [{ label: 'APPROVE', text: `APPROVE ${docNum}` }, { label: 'REJECT', text: `REJECT ${docNum}` }];

  // The notification DATA per document type, from the stored document.
  const day = (v) => String(v ?? '').slice(0, 10);
  const link = (docNum) => `https://hr-api.example:8889/calendar/${docNum}.ics`;
  const dataOf = {
    UPL: (d, e) => ({ UNATTENDANCE_TYPE: d.UNATTEND_NAME, EMPLOYEE_NUMBER: d.PIB_EMP, EMPLOYEE_NAME: d.PIB_EMP_NAME ?? e?.FULLNAME,
      LEAVE_STOCK_REMAIN: ctx.leaveStock ? ctx.leaveStock(d.PIB_EMP).TotalLeaveAvailable : '',
      DURATION: `${d.INSTANCE} ${d.FULL_DAY === 'F' ? 'hour(s)' : 'day(s)'}`, START_FROM: d.TIME_START, END_TO: d.TIME_END,
      DESCRIPTION: d.REASON, STATUS: d.APPROVE, LINK_ICS: link(d.DOC_NUM) }),
    OVP: (d) => ({ EMPLOYEE_NUMBER: d.EMPLOYEE_ID, EMPLOYEE_NAME: d.EMPLOYEE_NAME, START_FROM: d.TIME_START, END_TO: d.TIME_END,
      INSTANCE_HOUR: d.HOUR, DESCRIPTION: d.REASON, MEAL: d.MEAL, MEAL_DESCRIPTION: d.MEAL_DESCRIPTION,
      TRANSPORT: d.TRANSPORT, TRANSPORT_DESCRIPTION: d.TRANSPORT_DESCRIPTION }),
    BEN: (d) => ({ EMPLOYEE_NUMBER: d.EMPLOYEE_ID, EMPLOYEE_NAME: d.EMPLOYEE_NAME, DOCUMENT_DATE: day(d.DOC_DATE), CREATE_BY: d.CREATE_BY }),
    TRQ: (d) => ({ EMPLOYEE_NUMBER: d.EMPLOYEE_ID, EMPLOYEE_NAME: d.EMPLOYEE_NAME, REQUEST_DATE: day(d.REQ_DATE),
      DESCRIPTION: d.REQ_DESC, TRAVEL_DATE: d.TRAVEL_DATE, STATUS: d.APV_STATUS, LINK_ICS: link(d.CODE) }),
  };
  ctx.notifyDecision = (type, doc, approved, approver) => {
    const k = DOCS[type];
    const word = approved ? 'APPROVED' : 'REJECTED';
    const requester = String(doc[k.emp]);
    return ctx.notify(requester, { DOC_NUM: doc[k.no], DOC_TYPE: type, TITLE: `Your ${type} document has been ${word}`,
      MESSAGE: `Dear ${ctx.emp(requester)?.FULLNAME ?? requester},<br/>{data}<br/>${word.toLowerCase()} by ${ctx.emp(approver)?.FULLNAME ?? approver}.`,
      DATA: { DOCUMENT_TYPE: type, DOCUMENT_NUMBER: doc[k.no], ...dataOf[type](doc, ctx.emp(requester)) } });
  };

  // The calendar file (LINK_ICS) of an approved UPL or TRQ, from the notification that links it;
  // opened by a browser, so without Token.
  ctx.hr('GET', '/calendar/*', null, (req) => {
    seed();
    const docNum = req.suffix.replace(/\.ics$/i, '');
    const d = s.notifications.find((n) => n.DOC_NUM === docNum && n.DATA && n.DATA.LINK_ICS)?.DATA;
    if (!d) throw ctx.fail(404, 'Calendar not found.');
    const [from, to = from] = d.START_FROM ? [d.START_FROM, d.END_TO] : String(d.TRAVEL_DATE || d.REQUEST_DATE).split(' - ');
    const stamp = (v) => ctx.fmt(ctx.parseDate(String(v).slice(0, 19)) || new Date(), 'yyyyMMddTHHmmss');
    return ctx.file(['BEGIN:VCALENDAR', 'VERSION:2.0', 'BEGIN:VEVENT', `UID:${docNum}`, `DTSTART:${stamp(from)}`, `DTEND:${stamp(to)}`,
      `SUMMARY:${d.UNATTENDANCE_TYPE || d.DESCRIPTION || docNum}`, 'END:VEVENT', 'END:VCALENDAR', ''].join('\r\n'), 'text/calendar');
  }, { auth: false });

  // ---- /api/notification ---------------------------------------------------------------------
  const mine = (req) => { seed(); return s.notifications.filter((n) => n.USER_ID === req.username && !n.DELETED_AT); };
  const newestFirst = (a, b) => (b.CREATED_AT || '').localeCompare(a.CREATED_AT || '') || +b.ID - +a.ID;
  // body [{ID, ...}]: the token user's own rows among them
  const chosen = (req) => {
    if (!Array.isArray(req.body)) throw ctx.fail(400, 'The body must be a JSON array.');
    const ids = req.body.map((b) => String(b.ID));
    return mine(req).filter((n) => ids.includes(n.ID));
  };

  ctx.hr('GET', '/api/notification', 'GetListNotification', (req) => {
    const out = ctx.page(mine(req).sort(newestFirst).map(({ DATA, ...n }) => n), req.query.page);
    out.INFORMATION.TOTAL_UNREAD = String(ctx.unreadCount(req.username));
    return out;
  });

  // Reading one marks it read.
  ctx.hr('GET', '/api/notification', 'GetNotificationByID', (req) => {
    const n = mine(req).find((x) => x.ID === String(req.query.notification_id));
    if (!n) throw ctx.fail(404, 'Notification not found.');
    if (n.IS_READ !== '1') Object.assign(n, { IS_READ: '1', READ_AT: ctx.iso() });
    return { ...n, TOTAL_UNREAD: String(ctx.unreadCount(req.username)) };
  });

  ctx.hr('PUT', '/api/notification', 'MarkAsReadAndUnread', (req) => {
    for (const n of chosen(req)) {
      const read = String(req.body.find((b) => String(b.ID) === n.ID).IS_READ) === '1';
      Object.assign(n, { IS_READ: read ? '1' : '0', READ_AT: read ? n.READ_AT || ctx.iso() : null });
    }
    return { SuccessMessage: 'OK' };
  });

  ctx.hr('PUT', '/api/notification', 'DeleteNotification', (req) => {
    for (const n of chosen(req)) n.DELETED_AT = ctx.iso();
    return { SuccessMessage: 'OK' };
  });

  // ---- notify-bot ----------------------------------------------------------------------------
  // The token user's messages, newest first (the feed is drawn bottom-up: item 0 at the bottom);
  // null when a Username header names someone else.
  const feed = (req) => {
    const claimed = ctx.opt(req.headers['username']);
    if (claimed && claimed !== req.username) return null;
    seed();
    return s.botMessages.filter((m) => m.username === req.username).sort((a, b) => +b.id - +a.id);
  };
  const refused = { success: false, message: 'Username does not match the session.' };
  const item = ({ username, delivered, ...m }) => m;

  // A page of the feed; everything the user has now counts as delivered.
  ctx.bot('GET', '/api/Message', (req) => {
    const all = feed(req);
    if (!all) return refused;
    all.forEach((m) => { m.delivered = true; });
    const p = Math.max(1, parseInt(req.query.page, 10) || 1);
    return { success: true, message: 'OK',
      information: { row_count: String(all.length), total_page: String(Math.ceil(all.length / ctx.PAGE_SIZE)) },
      data: all.slice((p - 1) * ctx.PAGE_SIZE, p * ctx.PAGE_SIZE).map(item) };
  });

  // The messages added since the feed was last read, each once.
  ctx.bot('GET', '/api/Message/unread', (req) => {
    const all = feed(req);
    if (!all) return refused;
    const fresh = all.filter((m) => !m.delivered);
    fresh.forEach((m) => { m.delivered = true; });
    return { success: true, message: 'OK', data: fresh.map(item) };
  });

  // "APPROVE <doc>" / "REJECT <doc>": the token user must be the document's approver (its APPROVER,
  // else the requester's), and the document still pending (""/H).
  ctx.bot('POST', '/api/Event/action', (req) => {
    if (!feed(req)) return refused;
    const m = String(req.body.text ?? '').trim().match(/^(APPROVE|REJECT)\s+(\S+)$/i);
    if (!m) return { success: false, message: 'Unknown action.' };
    const docNum = m[2];
    const { type, doc } = findDoc(docNum);
    if (!doc) return { success: false, message: `Document ${docNum} not found.` };
    const k = DOCS[type];
    if ((doc.APPROVER ?? ctx.emp(String(doc[k.emp]))?.APPROVER) !== req.username) return { success: false, message: `You are not the approver of ${docNum}.` };
    const raw = String(doc[k.status] ?? '').trim();
    const status = k.codes ? (Object.keys(k.codes).find((c) => k.codes[c] === raw) ?? raw) : raw;
    if (status !== '' && status !== 'H') return { success: false, message: `${docNum} has already been ${status === 'A' ? 'approved' : 'rejected'}.` };
    const approved = m[1].toUpperCase() === 'APPROVE';
    const code = approved ? 'A' : 'R';
    Object.assign(doc, { [k.status]: k.codes ? k.codes[code] : code, [k.by]: req.username, [k.date]: ctx.iso() });
    if (k.desc) doc[k.desc] = `${approved ? 'Approved' : 'Rejected'} from the messaging feed`;
    ctx.notifyDecision(type, doc, approved, req.username);
    return { success: true, message: `${docNum} has been ${approved ? 'approved' : 'rejected'}.` };
  });
};
