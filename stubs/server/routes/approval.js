'use strict';
// /api/approval: the approver's lists, the CCP/OST detail dialogs and the decision.
//
// The documents are the other modules' stored state; a document is routed to the user named in its
// APPROVER (the requester's approver, set at creation):
//   BEN state.ben (routes/benefit.js)       STATUS "Requested"|"Hold"|"Approved"|"Rejected", STATUS_DESC, APR_DATE, APR_BY (name)
//   OVP state.ovp (routes/overtime.js)      APPROVED ""|"H"|"A"|"R", APPROVED_BY (username), APPROVED_DATE, APPROVED_DESC
//   UPL state.upl (routes/unattendance.js)  APPROVE ""|"H"|"A"|"R", APPROVE_BY (username), APPROVE_DATE, APPROVE_DESC
//   TRQ state.trq (routes/travelrequest.js) APV_STATUS ""|"H"|"A"|"R", APR_DATE, APR_BY (name), APV_DESC (kept here);
//                                           a decision also moves its "Hold" tickets to "Approved"/"Rejected"
//   CCP state.ccp, OST state.ost (data/approval.json): call-center and offsite-support plans, which the app
//       cannot create (seeded only); STATUS ""|"H"|"A"|"R", STATUS_DESC, APPROVED_BY, APPROVED_DATE.
// Every list answers the documents routed to the caller, newest first; `status=request` keeps the pending ones
// (""/null/"H"), `startdate`/`enddate` (dd/MM/yyyy) bound DOC_DATE. A decision notifies the requester
// (BEN/OVP/UPL/TRQ through routes/notification.js's ctx.notifyDecision, CCP/OST here with ctx.notify)
// and is answered per document in Data[{DOC_NUM, RESULT}].
// ctx.approvalTypes[DOC_TYPE] = { docs(), num(d), date(d), status(d), row(d), decide(d, status, desc, approver),
// note?(d, status, desc, approver) } — another module (ticketing) may add its own types.

const TRQ_KEYS = ('CODE REQ_TYPE REQ_DATE EST_TRIP_ADV EST_TRIP_EXP APV_STATUS MDT_STATUS GRADE GRADE_NAME REQ_STATUS ' +
  'REQ_DESC CMP_COMPANY PIB_CMP_COMPANY EMPLOYEE_ID EMPLOYEE_NAME RSN_RSN_CODE RSN_RSN_CODE_NAME ORU_ORC_ORG_ID ' +
  'ORU_ORC_CMP_COMPANY ORU_UNIT ORU_UNIT_NAME HCL_HTLCLASS REQ_LEVEL REQ_LEVEL_NAME STATUS_DATE TRIP_ADV CUR_TRIP_ADV ' +
  'CUR_EST_TRIP_ADV CUR_EST_TRIP_EXP LOC_TRIP_ADV CUR_LOC_TRIP_ADV CREATE_BY CREATE_DATE MODIFY_DATE MODIFY_BY APR_DATE ' +
  'APR_BY AREA SUB_AREA SUB_AREA_NAME CANCEL CANCEL_DATE CANCEL_BY HOMEBASE LOKER USER_SUB_AREA USER_SUB_AREA_NAME ' +
  'TRAVEL_DATE').split(' ');
const ALL_KEYS = ['DOC_TYPE', 'DOC_DATE', 'EMPLOYEE_ID', 'EMPLOYEE_NAME', 'USERID', 'STATUS', 'STATUS_DESC'];
const TICKETS = ['TravelRequestPlaneTicket', 'TravelRequestTrainTicket', 'TravelRequestBusTicket', 'TravelRequestAccomodation'];
const BEN_STATUS = { A: 'Approved', R: 'Rejected' };
const pending = (s) => ['', 'H'].includes(String(s ?? '').trim());
const str = (v) => (v === undefined || v === null ? null : String(v));
const num = (v) => parseFloat(String(v ?? '0').replace(',', '.')) || 0;

module.exports = (ctx) => {
  const S = ctx.state;
  const name = (username) => ctx.emp(username)?.FULLNAME ?? username;
  const word = (status) => (status === 'A' ? 'approved' : 'rejected');
  // The requester's notification: TITLE "<WHAT> APPROVED|REJECTED", MESSAGE with {data}.
  const note = (what, employee, docNum, type, status, desc, approver, data) => ctx.notify(employee, {
    DOC_NUM: docNum, DOC_TYPE: type, TITLE: `${what.toUpperCase()} ${word(status).toUpperCase()}`,
    MESSAGE: `Your ${what.toLowerCase()} has been ${word(status)} by ${name(approver)}.{data}${desc ? `Note: ${desc}` : ''}`,
    DATA: { DOCUMENT_TYPE: what, ...data, STATUS: status },
  });

  ctx.approvalTypes = {
    BEN: {
      docs: () => S.ben || [], num: (d) => d.DOC_NUM, date: (d) => d.DOC_DATE, status: (d) => ctx.benApr(d),
      row: (d) => ({ DOC_TYPE: 'BEN', DOC_DATE: d.DOC_DATE, DOC_NUM: d.DOC_NUM, EMPLOYEE_ID: d.EMPLOYEE_ID,
        EMPLOYEE_NAME: d.EMPLOYEE_NAME, USERID: d.APPROVER, STATUS: ctx.benApr(d), STATUS_DESC: str(d.STATUS_DESC) }),
      decide: (d, status, desc, approver) => Object.assign(d, { STATUS: BEN_STATUS[status], STATUS_DESC: desc,
        APR_DATE: ctx.iso(), APR_BY: name(approver) }),
    },
    OVP: {
      docs: () => S.ovp || [], num: (d) => d.DOC_NUM, date: (d) => d.DOC_DATE, status: (d) => d.APPROVED,
      row: (d) => ({ DOC_TYPE: 'OVP', DOC_DATE: d.DOC_DATE, DOC_NUM: d.DOC_NUM, EMPLOYEE_ID: d.EMPLOYEE_ID,
        EMPLOYEE_NAME: d.EMPLOYEE_NAME, USERID: d.APPROVER, STATUS: d.APPROVED, STATUS_DESC: str(d.APPROVED_DESC),
        ...Object.fromEntries(('CMP_COMPANY UNIT UNIT_NAME ORG_ID AREA SUB_AREA OT_DATE TIME_START TIME_END HOUR REASON ' +
          'FULL_DAY MEAL MEAL_DESCRIPTION TRANSPORT TRANSPORT_DESCRIPTION CREATE_BY CREATE_DATE APPROVED APPROVED_BY ' +
          'APPROVED_DATE').split(' ').map((k) => [k, str(d[k])])) }),
      decide: (d, status, desc, approver) => Object.assign(d, { APPROVED: status, APPROVED_BY: approver,
        APPROVED_DATE: ctx.iso(), APPROVED_DESC: desc }),
    },
    UPL: {
      docs: () => S.upl || [], num: (d) => d.DOC_NUM, date: (d) => d.DOC_DATE, status: (d) => d.APPROVE,
      // DOC_DATE in Oracle form here (the list shows it through changeFormatDateTimeFromOracle).
      row: (d) => ({ DOC_TYPE: 'UPL', DOC_DATE: ctx.oracle(ctx.parseDate(d.DOC_DATE)), DOCUMENT_NO: d.DOC_NUM,
        EMPLOYEE_ID: d.PIB_EMP, EMPLOYEE_NAME: d.PIB_EMP_NAME, USERID: d.APPROVER, STATUS: d.APPROVE,
        STATUS_DESC: str(d.APPROVE_DESC), FLAG_STATUS: { A: 'Approved', R: 'Rejected' }[d.APPROVE] ?? 'Requested',
        CDESC: ctx.emp(d.PIB_EMP)?.SDESC ?? null, UNATTEND_TYPE: d.UNATTEND_TYPE, UNATTEND_NAME: d.UNATTEND_NAME,
        UNATTEND_TIMEVAR: d.FULL_DAY, TIME_START: d.TIME_START, TIME_END: d.TIME_END, INSTANCE: str(d.INSTANCE), REASON: d.REASON }),
      decide: (d, status, desc, approver) => Object.assign(d, { APPROVE: status, APPROVE_BY: approver,
        APPROVE_DATE: ctx.iso(), APPROVE_DESC: desc }),
    },
    TRQ: {
      docs: () => S.trq || [], num: (d) => d.CODE, date: (d) => d.REQ_DATE, status: (d) => d.APV_STATUS,
      row: (d) => ({ DOC_TYPE: 'TRQ', DOC_DATE: d.REQ_DATE, DOC_NUM: d.CODE, USERID: d.APPROVER, STATUS: str(d.APV_STATUS) ?? '',
        STATUS_DESC: str(d.APV_DESC), ...Object.fromEntries(TRQ_KEYS.map((k) => [k, str(d[k])])) }),
      decide: (d, status, desc, approver) => {
        Object.assign(d, { APV_STATUS: status, APV_DESC: desc, APR_DATE: ctx.iso(), APR_BY: name(approver), STATUS_DATE: ctx.iso() });
        for (const t of TICKETS.flatMap((list) => d[list] || [])) {
          if ((t.approved ?? 'Hold') === 'Hold') t.approved = BEN_STATUS[status];
        }
      },
    },
    CCP: {
      docs: () => S.ccp, num: (d) => d.DOC_NUM, date: (d) => d.DOC_DATE, status: (d) => d.STATUS,
      row: (d) => ({ DOC_TYPE: 'CCP', DOC_DATE: d.DOC_DATE, DOC_NUM: d.DOC_NUM, EMPLOYEE_ID: d.EMPLOYEE_ID,
        EMPLOYEE_NAME: d.EMPLOYEE_NAME, USERID: d.APPROVER, STATUS: d.STATUS, STATUS_DESC: str(d.STATUS_DESC) }),
      detail: (d) => ({ DOCUMENT_TYPE: 'Call Center Planning', EMPLOYEE_NUMBER: d.EMPLOYEE_ID, EMPLOYEE_NAME: d.EMPLOYEE_NAME,
        DOCUMENT_NUMBER: d.DOC_NUM, CALL_CENTER_TYPE: d.CALL_CENTER_TYPE, INSTANCE: d.INSTANCE, START_DATE: d.START_DATE,
        END_DATE: d.END_DATE, REMARK: d.REMARK }),
      decide: (d, status, desc, approver) => Object.assign(d, { STATUS: status, STATUS_DESC: desc, APPROVED_BY: approver,
        APPROVED_DATE: ctx.iso() }),
      note: (d, status, desc, approver) => note('Call Center Planning', d.EMPLOYEE_ID, d.DOC_NUM, 'CCP', status, desc, approver, {
        EMPLOYEE_NUMBER: d.EMPLOYEE_ID, EMPLOYEE_NAME: d.EMPLOYEE_NAME, DOCUMENT_NUMBER: d.DOC_NUM, START_DATE: d.START_DATE,
        END_DATE: d.END_DATE, INSTANCE: d.INSTANCE, CALL_CENTER_TYPE: d.CALL_CENTER_TYPE, REMARK: d.REMARK }),
    },
    OST: {
      docs: () => S.ost, num: (d) => d.DOC_NUM, date: (d) => d.DOC_DATE, status: (d) => d.STATUS,
      row: (d) => ({ DOC_TYPE: 'OST', DOC_DATE: d.DOC_DATE, DOC_NUM: d.DOC_NUM, EMPLOYEE_ID: d.EMPLOYEE_ID,
        EMPLOYEE_NAME: d.EMPLOYEE_NAME, USERID: d.APPROVER, STATUS: d.STATUS, STATUS_DESC: str(d.STATUS_DESC) }),
      detail: (d) => ({ DOCUMENT_TYPE: 'Offsite Support Planning', EMPLOYEE_NUMBER: d.EMPLOYEE_ID, EMPLOYEE_NAME: d.EMPLOYEE_NAME,
        DOCUMENT_NUMBER: d.DOC_NUM, OVERTIME_DATE: d.OVERTIME_DATE, TIME_STARTS: d.TIME_STARTS, TIME_ENDS: d.TIME_ENDS,
        REMARK: d.REMARK }),
      decide: (d, status, desc, approver) => Object.assign(d, { STATUS: status, STATUS_DESC: desc, APPROVED_BY: approver,
        APPROVED_DATE: ctx.iso() }),
      note: (d, status, desc, approver) => note('Offsite Support Planning', d.EMPLOYEE_ID, d.DOC_NUM, 'OST', status, desc, approver, {
        EMPLOYEE_NUMBER: d.EMPLOYEE_ID, EMPLOYEE_NAME: d.EMPLOYEE_NAME, DOCUMENT_NUMBER: d.DOC_NUM, START_FROM: d.TIME_STARTS,
        END_TO: d.TIME_ENDS, INSTANCE_HOUR: String(num(d.INSTANCE_HOUR)), DESCRIPTION: d.REMARK }),
    },
  };
  const T = ctx.approvalTypes;

  const day = (s, what) => {
    const d = ctx.parseDate(ctx.opt(s));
    if (!d) throw ctx.fail(400, `${what} is not a valid date.`);
    return ctx.ymd(d);
  };
  // The caller's documents of these types as list rows (each type's own by default), filtered by the common query, newest first.
  const rows = (req, types, row = (type, d) => T[type].row(d)) => {
    const q = req.query;
    const from = ctx.opt(q.startdate) ? day(q.startdate, 'Start date') : null;
    const to = ctx.opt(q.enddate) ? day(q.enddate, 'End date') : null;
    return types.flatMap((type) => T[type].docs().filter((d) => d.APPROVER === req.username).map((d) => ({ type, d })))
      .filter(({ type, d }) => ctx.opt(q.status) !== 'request' || pending(T[type].status(d)))
      .filter(({ type, d }) => (!from || ctx.ymd(ctx.parseDate(T[type].date(d))) >= from) && (!to || ctx.ymd(ctx.parseDate(T[type].date(d))) <= to))
      .sort((a, b) => (ctx.parseDate(T[b.type].date(b.d)) - ctx.parseDate(T[a.type].date(a.d))))
      .map(({ type, d }) => row(type, d));
  };
  // The ALL screen (ApprovalAllDocumentActivity) reads one row shape for every type, a leave plan's too (DOC_DATE ISO).
  const allRow = (type, d) => {
    const r = T[type].row(d);
    return { ...Object.fromEntries(ALL_KEYS.map((k) => [k, r[k]])), DOC_NUM: T[type].num(d), DOC_DATE: ctx.iso(ctx.parseDate(T[type].date(d))) };
  };

  for (const type of ['BEN', 'OVP', 'UPL', 'TRQ']) {
    ctx.hr('GET', '/api/approval', `GetDataApproval${type}`, (req) => ctx.page(rows(req, [type]), req.query.page));
  }
  // The ALL screen reads RowCount/NumberOfPages/Data.
  ctx.hr('GET', '/api/approval', 'GetDataApprovalALL', (req) => {
    const p = ctx.page(rows(req, ['BEN', 'CCP', 'OST', 'OVP', 'TRQ', 'UPL'], allRow), req.query.page);
    return { RowCount: p.INFORMATION.ROW_COUNT, NumberOfPages: p.INFORMATION.NUMBER_OF_PAGES, Data: p.DATA };
  });

  for (const type of ['CCP', 'OST']) {
    ctx.hr('GET', '/api/approval', `GetDetailDocument${type}`, (req) => {
      const d = T[type].docs().find((x) => x.DOC_NUM === ctx.opt(req.query.doc_num) &&
        [x.APPROVER, x.EMPLOYEE_ID].includes(req.username));
      return d ? T[type].detail(d) : {};
    });
  }

  ctx.hr('PUT', '/api/approval', 'Approval', (req) => {
    if (!Array.isArray(req.body)) throw ctx.fail(400, 'A list of documents is required.');
    const Data = req.body.map((item) => {
      const type = T[String(item.DOC_TYPE)];
      const d = type && type.docs().find((x) => type.num(x) === item.DOC_NUM && x.APPROVER === req.username);
      const result = (() => {
        if (!d) return 'Failed: not your document.';
        if (!['A', 'R'].includes(item.STATUS)) return 'Failed: the status must be A or R.';
        if (!pending(type.status(d))) return `Failed: the document has already been ${word(type.status(d))}.`;
        const desc = ctx.opt(item.STATUS_DESC);
        type.decide(d, item.STATUS, desc, req.username);
        if (type.note) type.note(d, item.STATUS, desc, req.username);
        else ctx.notifyDecision(item.DOC_TYPE, d, item.STATUS === 'A', req.username);
        return `${item.STATUS === 'A' ? 'Approved' : 'Rejected'} successfully.`;
      })();
      return { DOC_NUM: str(item.DOC_NUM), RESULT: result };
    });
    return { SuccessMessage: 'OK', Data };
  });

};
