'use strict';
// /api/absence: clock in / checkpoint / clock out with a selfie, history, location log.
// Records: state.absence (rows as GetListAbsenceNew returns them, plus USERNAME and TS for sorting);
// photos: state.absenceFoto[name] = base64 JPEG, served back at FOTO_URL; log: state.absenceLocationLog.
const MODE = { CHECKIN: 'Clock In', CHECKPOINT: 'Checkpoint', CHECKOUT: 'Clock Out' };

// multipart/form-data (the photo upload): { fields: {name: text}, files: {name: Buffer} }
function multipart(req) {
  const m = /boundary=(?:"([^"]+)"|([^;]+))/i.exec(req.headers['content-type'] || '');
  const fields = {};
  const files = {};
  if (!m) return { fields, files };
  const raw = req.rawBody;
  const boundary = Buffer.from(`--${m[1] || m[2]}`);
  let pos = raw.indexOf(boundary);
  while (pos >= 0) {
    const next = raw.indexOf(boundary, pos + boundary.length);
    if (next < 0) break;
    const part = raw.subarray(pos + boundary.length + 2, next - 2);
    const sep = part.indexOf('\r\n\r\n');
    const head = part.subarray(0, sep).toString();
    const name = (/name="([^"]*)"/i.exec(head) || [])[1];
    if (/filename="/i.test(head)) files[name] = part.subarray(sep + 4);
    else fields[name] = part.subarray(sep + 4).toString();
    pos = next;
  }
  return { fields, files };
}

module.exports = (ctx) => {
  const { state, fail } = ctx;
  const mine = (req) => state.absence.filter((r) => r.USERNAME === req.username);
  const row = (r) => { const { USERNAME, TS, ...out } = r; return out; };
  const newestFirst = (rows) => [...rows].reverse().sort((a, b) => b.TS.localeCompare(a.TS)).map(row);

  // The day's state decides: clock in once, checkpoints in between, clock out last. Clocking out again is
  // allowed after the user confirms (jawaban_konfirmasi "1"); the later clock out is kept as well.
  function validate(req, type, answer) {
    if (!MODE[type]) throw fail(400, `Unknown absence type ${type}.`, { NeedConfirm: false });
    const today = mine(req).filter((r) => r.ACCESSDATE === ctx.dmy());
    const clockIn = today.find((r) => r.MODE_ATT === MODE.CHECKIN);
    const clockOut = today.filter((r) => r.MODE_ATT === MODE.CHECKOUT).pop();
    if (type === 'CHECKIN' && clockIn) {
      throw fail(400, `You have already clocked in today at ${clockIn.ACCESSTIME}.`, { NeedConfirm: false });
    }
    if (type !== 'CHECKIN' && !clockIn) throw fail(400, 'You have not clocked in today.', { NeedConfirm: false });
    if (type === 'CHECKPOINT' && clockOut) {
      throw fail(400, `You have already clocked out today at ${clockOut.ACCESSTIME}.`, { NeedConfirm: false });
    }
    if (type === 'CHECKOUT' && clockOut && answer !== '1') {
      throw fail(400, `You have already clocked out today at ${clockOut.ACCESSTIME}. Clock out again?`, { NeedConfirm: true });
    }
  }

  ctx.hr('GET', '/api/absence', 'GetDateNow', () => ({ DATE: ctx.oracle() }));

  ctx.hr('POST', '/api/absence', 'ValidationAbsence', (req) => {
    validate(req, req.body.type_absence, req.body.jawaban_konfirmasi);
    return { SuccessMessage: 'OK' };
  });

  // The selfie and the record together (multipart: the photo file and the fields of ValidationAbsence).
  ctx.hr('POST', '/api/absence', 'UploadFotoAbsence', (req) => {
    const { fields, files } = multipart(req);
    const photo = Object.values(files)[0];
    validate(req, fields.type_absence, fields.jawaban_konfirmasi);
    if (!photo || !photo.length) throw fail(400, 'Photo is required.');
    if (ctx.opt(fields.latitude) === null || ctx.opt(fields.longitude) === null) throw fail(400, 'Location is required.');
    const now = new Date();
    const name = `${req.username}-${ctx.fmt(now, 'yyyyMMddHHmmss')}-${ctx.nextId('absenceFoto')}.jpg`;
    state.absenceFoto[name] = photo.toString('base64');
    state.absence.push({
      USERNAME: req.username, TS: ctx.iso(now), EMP: req.username, ACCESSDATE: ctx.dmy(now), ACCESSTIME: ctx.fmt(now, 'HH:mm:ss'),
      MODE_ATT: MODE[fields.type_absence], LATITUDE: fields.latitude, LONGITUDE: fields.longitude,
      ADDRESS: ctx.opt(fields.address), FOTO: name, TYPE_DEVICE: 'Mobile', READTICKCOUNT: String(now.getTime()),
      FOTO_URL: `https://${req.headers.host}/api/absence/foto/${name}`,
    });
    return { SuccessMessage: 'OK' };
  });

  // Glide fetches the photo without the app's headers.
  ctx.hr('GET', '/api/absence/foto/*', null, (req) => {
    const b64 = state.absenceFoto[req.suffix];
    if (!b64) throw fail(404, 'Photo not found.');
    return ctx.file(Buffer.from(b64, 'base64'), 'image/jpeg');
  }, { auth: false });

  ctx.hr('GET', '/api/absence', 'GetAbsenceLast5Days', (req) => {
    const from = new Date();
    from.setDate(from.getDate() - 4);
    return newestFirst(mine(req).filter((r) => r.TS >= `${ctx.ymd(from)}T00:00:00`));
  });

  const list = (req) => {
    const start = ctx.parseDate(ctx.opt(req.query.start_date) || '');
    const end = ctx.parseDate(ctx.opt(req.query.end_date) || '');
    return newestFirst(mine(req).filter((r) => (!start || r.TS >= ctx.iso(start)) && (!end || r.TS.slice(0, 10) <= ctx.ymd(end))));
  };
  ctx.hr('GET', '/api/absence', 'GetListAbsenceNew', list);

  ctx.hr('PUT', '/api/absence', 'InsertLocationLog', (req) => {
    state.absenceLocationLog.push({ USERNAME: req.username, DEVICE: req.device, CREATED_AT: ctx.iso(), ...req.body });
    return { SuccessMessage: 'OK' };
  });
};
