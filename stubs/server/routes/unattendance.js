'use strict';
// /api/unattendanceplanning: leave types, work-day calendar, end dates, the employee's
// leave plans (doc type UPL) and the leave ledger. LeaveStockPlanning lives in routes/leavestock.js
// and reads the same state.upl.
//
// state.upl: one row per plan, shaped as a GetUnattendancePlanning row (every key present, null
// where unset) plus APPROVER = the approver's username (the employee's APPROVER at creation).
// APPROVE: "" = Requested, "H" Hold, "A" Approved, "R" Rejected; an approval sets APPROVE,
// APPROVE_BY (approver's username), APPROVE_DATE (ISO) and APPROVE_DESC. Dates are ISO
// yyyy-MM-ddTHH:mm:ss. INSTANCE counts days (FULL_DAY "T") or hours ("F").
// state.uplTypes: the UnattendanceType list. state.uplCalendar: {workDays: [getDay() numbers],
// holidays: [{date: "MM-dd" (every year) | "yyyy-MM-dd", name}]}.
const COUNTED = ['LV00', 'UN28']; // leave that draws on the yearly stock (as routes/leavestock.js)
const DAY_NAMES = ['Sunday', 'Monday', 'Tuesday', 'Wednesday', 'Thursday', 'Friday', 'Saturday'];

module.exports = (ctx) => {
  const { state, fail, opt } = ctx;
  const num = (v) => parseFloat(String(v ?? '0').replace(',', '.')) || 0;
  const text = (n) => String(Math.round(n * 100) / 100);
  const pending = (d) => ['', 'H'].includes(String(d.APPROVE ?? '').trim());
  const days = (d) => (d.FULL_DAY === 'F' ? num(d.INSTANCE) / 8 : num(d.INSTANCE));
  const typeOf = (code) => state.uplTypes.find((t) => t.TIME_CODE === code);

  // null for a work day, otherwise the reason it is off.
  function offDay(date) {
    const h = state.uplCalendar.holidays.find((x) => x.date === ctx.fmt(date, 'MM-dd') || x.date === ctx.ymd(date));
    if (h) return `${ctx.dmy(date)} is a holiday (${h.name}).`;
    if (!state.uplCalendar.workDays.includes(date.getDay())) return `${ctx.dmy(date)} is not a working day (${DAY_NAMES[date.getDay()]}).`;
    return null;
  }
  const dateParam = (v, name) => {
    const d = ctx.parseDate(opt(v));
    if (!d) throw fail(400, `${name} is not a valid date.`);
    return d;
  };
  const instanceParam = (v) => {
    const n = num(v);
    if (!(n > 0)) throw fail(400, 'Instance must be greater than 0.');
    return n;
  };
  // Full day: the n-th work day counted from the start (the start counts when it is a work day).
  // Hourly: start + n hours.
  function endDate(start, instance, fullDay) {
    if (fullDay === 'F') return new Date(start.getTime() + instance * 3600 * 1000);
    const d = new Date(start.getFullYear(), start.getMonth(), start.getDate());
    let count = offDay(d) ? 0 : 1;
    while (count < instance) {
      d.setDate(d.getDate() + 1);
      if (!offDay(d)) count++;
    }
    return d;
  }
  const mine = (req) => state.upl.filter((d) => d.PIB_EMP === req.username);

  // Checks shared by create and update; `own` is the plan being updated (its planned days come back).
  function check(req, b, type, own) {
    if (!opt(b.REASON)) throw fail(400, 'Reason is required.');
    const start = dateParam(b.TIME_START, 'TIME_START');
    const end = dateParam(b.TIME_END, 'TIME_END');
    if (end < start) throw fail(400, 'End date may not be before the start date.');
    const off = offDay(start);
    if (off) throw fail(400, off);
    const fullDay = b.FULL_DAY === 'F' ? 'F' : 'T';
    const instance = instanceParam(b.INSTANCE);
    if (fullDay === 'T' && instance > num(type.TIME_NUM1)) throw fail(400, `Maximum day(s) allowed : (${type.TIME_NUM1}) day(s)`);
    if (COUNTED.includes(type.TIME_CODE)) {
      const available = num(ctx.leaveStock(req.username).TotalLeaveAvailable) + (own && pending(own) ? days(own) : 0);
      const wanted = fullDay === 'F' ? instance / 8 : instance;
      if (wanted > available) throw fail(400, `Instance is exceeding your leave stock! Your leave stock (${text(available)})`);
    }
    return { start, end, fullDay, instance };
  }

  ctx.hr('GET', '/api/unattendanceplanning', 'UnattendanceType', () => state.uplTypes.map((t) => ({ ...t })));

  ctx.hr('GET', '/api/unattendanceplanning', 'IsWorkDay', (req) => {
    const off = offDay(dateParam(req.query.date, 'date'));
    return off ? { BOOL: false, Message: off } : { BOOL: true };
  });

  ctx.hr('GET', '/api/unattendanceplanning', 'EndDate', (req) => {
    const type = typeOf(opt(req.query.ut_code));
    if (!type) throw fail(400, 'Unattendance type not found.');
    const fullDay = opt(req.query.is_fullday) ?? (type.TIME_VAR1 === 'F' ? 'F' : 'T');
    const end = endDate(dateParam(req.query.start_date, 'start_date'), instanceParam(req.query.instance), fullDay);
    return { Data: fullDay === 'F' ? ctx.oracle(end) : ctx.dmy(end) };
  });

  ctx.hr('GET', '/api/unattendanceplanning', 'GetPreviousDocumentApprovalLeave', (req) => {
    const code = opt(req.query.unattendace_type) ?? 'LV00';
    const open = mine(req).find((d) => d.UNATTEND_TYPE === code && pending(d));
    return open ? { BOOL: false, Message: `Your previous leave document ${open.DOC_NUM} has not been approved yet.` } : { BOOL: true };
  });

  ctx.hr('GET', '/api/unattendanceplanning', 'GetUnattendancePlanning', (req) => {
    const q = req.query;
    let rows = mine(req);
    if (opt(q.filter)) {
      const from = ctx.parseDate(opt(q.startdocumentdate));
      const to = ctx.parseDate(opt(q.enddocumentdate));
      if (from && to) {
        to.setHours(23, 59, 59);
        rows = rows.filter((d) => { const t = ctx.parseDate(d.DOC_DATE); return t >= from && t <= to; });
      }
      const status = opt(q.status);
      if (status === 'request') rows = rows.filter(pending);
      if (status === 'approve') rows = rows.filter((d) => d.APPROVE === 'A');
      if (status === 'reject') rows = rows.filter((d) => d.APPROVE === 'R');
      const docno = opt(q.documentno);
      if (docno) rows = rows.filter((d) => d.DOC_NUM.toUpperCase().includes(String(docno).toUpperCase()));
      const typeId = opt(q.unattendancetypeid);
      if (typeId) rows = rows.filter((d) => d.UNATTEND_TYPE === typeId);
    }
    const key = { DOC_NUM: (d) => d.DOC_NUM, APPROVE: (d) => String(d.APPROVE ?? ''), INSTANCE: (d) => num(d.INSTANCE) }[opt(q.sortby)];
    const dir = String(q.order).toUpperCase() === 'DESC' ? -1 : 1;
    const cmp = (a, b) => (a < b ? -1 : a > b ? 1 : 0);
    rows = [...rows].sort(key
      ? (a, b) => dir * cmp(key(a), key(b)) || cmp(b.DOC_NUM, a.DOC_NUM)
      : (a, b) => cmp(b.DOC_DATE, a.DOC_DATE) || cmp(b.DOC_NUM, a.DOC_NUM)); // newest first
    return ctx.page(rows.map(({ APPROVER, ...row }) => row), q.page);
  });

  // The owner's plan, or one the token user approves.
  ctx.hr('GET', '/api/unattendanceplanning', 'GetUnattendancePlanningByDocNum', (req) => {
    const doc = state.upl.find((d) => d.DOC_NUM === opt(req.query.doc_num) && (d.PIB_EMP === req.username || d.APPROVER === req.username));
    if (!doc) throw fail(404, `Document ${req.query.doc_num} not found.`);
    const { APPROVER, ...row } = doc;
    return row;
  });

  ctx.hr('POST', '/api/unattendanceplanning', 'CreateUnattendancePlanning', (req) => {
    const b = req.body || {};
    const type = typeOf(opt(b.UNATTEND_TYPE));
    if (!type) throw fail(400, 'Unattendance type is required.');
    const { start, end, fullDay, instance } = check(req, b, type);
    const e = req.user;
    const now = ctx.iso();
    const doc = {
      PIB_CMP_COMPANY: e.CMP_COMPANY, PIB_EMP: e.USERNAME, PIB_EMP_NAME: e.FULLNAME, APPROVER: e.APPROVER || null,
      UNATTEND_TYPE: type.TIME_CODE, UNATTEND_NAME: type.TIME_NAME,
      UNATTEND_DATE: ctx.iso(ctx.parseDate(opt(b.UNATTEND_DATE)) || start), TIME_START: ctx.iso(start), TIME_END: ctx.iso(end),
      DOC_NUM: ctx.nextDocNum('UPL', (no) => state.upl.some((d) => d.DOC_NUM === no)), REASON: String(b.REASON),
      APPROVE: '', APPROVE_BY: null, APPROVE_DATE: null, APPROVE_DESC: null, LFAPP: null, LFAPP_BY: null, LFAPP_DATE: null,
      INSTANCE: text(instance), CANCEL: null, CANCEL_DATE: null, CREATE_BY: e.USERNAME, CREATE_DATE: now,
      MODIFY_BY: null, MODIFY_DATE: null, FULL_DAY: fullDay, DTP_DOC_TYPE: 'UPL', DOC_DATE: now, DOC_REF: null,
      CANCEL_BY: null, TIME_ENDP: null, CANCEL_DOC_NO: null, CANCEL_CREATE_BY: null,
    };
    state.upl.push(doc);
    if (doc.APPROVER) {
      ctx.notify(doc.APPROVER, {
        DOC_NUM: doc.DOC_NUM, DOC_TYPE: 'UPL', TITLE: 'UNATTENDANCE PLANNING WAITING FOR APPROVAL',
        MESSAGE: `${e.FULLNAME} has requested unattendance planning {data}.`,
        DATA: { DOCUMENT_TYPE: 'Unattendance Planning', UNATTENDANCE_TYPE: doc.UNATTEND_NAME, EMPLOYEE_NUMBER: e.USERNAME,
          EMPLOYEE_NAME: e.FULLNAME, DOCUMENT_NUMBER: doc.DOC_NUM, DURATION: `${doc.INSTANCE} ${fullDay === 'F' ? 'hour(s)' : 'day(s)'}`,
          START_FROM: doc.TIME_START, END_TO: doc.TIME_END, DESCRIPTION: doc.REASON },
      });
    }
    return { SuccessMessage: `Unattendance planning ${doc.DOC_NUM} has been saved.` };
  });

  ctx.hr('PUT', '/api/unattendanceplanning', 'UpdateUnattendancePlanning', (req) => {
    const b = req.body || {};
    const doc = mine(req).find((d) => d.DOC_NUM === opt(b.DOC_NUM));
    if (!doc) throw fail(404, `Document ${b.DOC_NUM} not found.`);
    if (!pending(doc)) throw fail(400, `Document ${doc.DOC_NUM} has been ${doc.APPROVE === 'A' ? 'approved' : 'rejected'} and can no longer be changed.`);
    const { start, end, instance } = check(req, { ...b, FULL_DAY: doc.FULL_DAY }, typeOf(doc.UNATTEND_TYPE), doc);
    Object.assign(doc, {
      UNATTEND_DATE: ctx.iso(ctx.parseDate(opt(b.UNATTEND_DATE)) || start), TIME_START: ctx.iso(start), TIME_END: ctx.iso(end),
      REASON: String(b.REASON), INSTANCE: text(instance), MODIFY_BY: req.username, MODIFY_DATE: ctx.iso(),
    });
    return { SuccessMessage: `Unattendance planning ${doc.DOC_NUM} has been updated.` };
  });

  // The ledger, oldest first: the yearly stock and the remaining appreciation, then every LV00/UN28
  // plan (planned while pending, used once approved, nothing once rejected). The last RUN_CURRENT
  // equals LeaveStockPlanning's TotalLeaveAvailable.
  ctx.hr('GET', '/api/unattendanceplanning', 'GetUnattendanceTransactionHistory', (req) => {
    const e = req.user;
    const year = new Date().getFullYear();
    const base = { 'PIB_EMP#': e.USERNAME, TRANS_YEAR: String(year), CREATE_BY: 'SYSTEM', APR_DATE: null, DOC_NUMBER: null,
      CANCEL_DATE: null, STATUS: null, TIME_NAME: null, LS_MIN: '0', LS_PLAN: '0' };
    const entries = [
      { ...base, TRANS_DATE: `${year}-01-01T00:00:00`, TRANS_CODE: 'STOCK', TRANS_NOTE: `Definitive leave ${year}`,
        LS_PLUS: text(num(e.LEAVE_STOCK)), CREATE_DATE: `${year}-01-01T00:00:00` },
    ];
    if (num(e.LEAVE_REMAINING_APPRECIATION) > 0) {
      entries.push({ ...base, TRANS_DATE: `${year}-01-01T00:00:00`, TRANS_CODE: 'APPRECIATION', TRANS_NOTE: `Appreciation leave ${year}`,
        LS_PLUS: text(num(e.LEAVE_REMAINING_APPRECIATION)), CREATE_DATE: `${year}-01-01T00:00:00` });
    }
    const docs = mine(req).filter((d) => COUNTED.includes(d.UNATTEND_TYPE))
      .sort((a, b) => (a.DOC_DATE < b.DOC_DATE ? -1 : a.DOC_DATE > b.DOC_DATE ? 1 : 0));
    for (const d of docs) {
      const n = days(d);
      entries.push({ ...base, TRANS_YEAR: d.TIME_START.substring(0, 4), TRANS_DATE: d.TIME_START, TRANS_CODE: d.UNATTEND_TYPE,
        TRANS_NOTE: `${d.UNATTEND_NAME}: ${d.REASON}`, LS_PLUS: '0', LS_MIN: d.APPROVE === 'A' ? text(n) : '0',
        LS_PLAN: pending(d) ? text(n) : '0', CREATE_DATE: d.DOC_DATE, CREATE_BY: d.CREATE_BY, APR_DATE: d.APPROVE_DATE,
        DOC_NUMBER: d.DOC_NUM, STATUS: d.APPROVE, TIME_NAME: d.UNATTEND_NAME });
    }
    let run = 0;
    let plan = 0;
    const rows = entries.map((r, i) => {
      const row = { ...r, LS_CURRENT: text(run) };
      run += num(r.LS_PLUS) - num(r.LS_MIN) - num(r.LS_PLAN);
      plan += num(r.LS_PLAN);
      return { ...row, RUN_CURRENT: text(run), PLAN_CURRENT: text(plan), SEQ: String(i + 1), NEW_SEQ: String(i + 1) };
    });
    return ctx.page(rows, req.query.page);
  });
};
