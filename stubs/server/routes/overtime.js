'use strict';
// /api/overtimeplanning (doc type "OVP").
// State (data/overtime.json):
//   ovp             the plans, rows shaped as GetOvertimePlanning rows plus APPROVER (the requester's approver
//                   username, read by the approval module). APPROVED: "" Requested, "H" Hold, "A", "R".
//   ovpWorkSchedule the shift every employee works: START/END (HH:mm:ss), WORK_DAYS (0 = Sunday … 6), HOLIDAYS
//                   (yyyy-MM-dd, off days).
//   ovpMealRule     MIN_HOURS: an overtime of at least this many hours may claim a meal.
// The organisation (CMP_COMPANY, ORG_ID, UNIT, AREA, SUBAREA, …) is the employee's record (data/employee.json).

const num = (v) => parseFloat(String(v ?? '').replace(',', '.'));
const text = (n) => String(Math.round(n * 100) / 100); // 3 → "3", 2.5 → "2.5"
const pending = (d) => ['', 'H'].includes(String(d.APPROVED ?? '').trim());

module.exports = (ctx) => {
  const sched = () => ctx.state.ovpWorkSchedule;
  const at = (day, hms) => ctx.parseDate(`${ctx.dmy(day)} ${hms}`);
  const isWorkDay = (day) => sched().WORK_DAYS.includes(day.getDay()) && !sched().HOLIDAYS.includes(ctx.ymd(day));
  // The day's shift; an off day has no hours, so both ends are the usual start of work.
  const workTime = (day) => {
    const work = isWorkDay(day);
    return {
      StartDateWorkHour: ctx.oracle(at(day, sched().START)),
      EndDateWorkHour: ctx.oracle(at(day, work ? sched().END : sched().START)),
      FullDay: work ? 'T' : 'F',
    };
  };
  const date = (v, name) => {
    const d = ctx.parseDate(ctx.opt(v));
    if (!d) throw ctx.fail(400, `${name} is not a valid date.`);
    return d;
  };
  const hours = (v) => {
    const h = num(v);
    if (!(h > 0 && h <= 24)) throw ctx.fail(400, 'Hours must be more than 0 and at most 24.');
    return h;
  };

  ctx.hr('GET', '/api/overtimeplanning', 'LoadSupportingData', (req) => {
    const e = req.user;
    return {
      Employee: { EMP: e.USERNAME, NAME: e.FULLNAME, CMP_COMPANY: e.CMP_COMPANY, ORG_ID: e.ORG_ID, UNIT: e.UNIT,
        PAY_AREA: e.PAY_AREA, AREA: e.AREA, SUBAREA: e.SUBAREA, UNIT_NAME: e.UNIT_NAME },
      WorkTime: workTime(new Date()),
    };
  });

  ctx.hr('GET', '/api/overtimeplanning', 'GetWorkTime', (req) => workTime(date(req.query.date, 'Date')));

  ctx.hr('GET', '/api/overtimeplanning', 'GetStartDate', (req) => {
    const start = date(req.query.start_date, 'Start date');
    const work = isWorkDay(start);
    if (work && start >= at(start, sched().START) && start < at(start, sched().END)) {
      throw ctx.fail(400, `Overtime cannot start within working hours (${sched().START.slice(0, 5)} - ${sched().END.slice(0, 5)}).`);
    }
    return { Data: { Time: ctx.oracle(start), TypeTime: work ? 'T' : 'F' } };
  });

  ctx.hr('GET', '/api/overtimeplanning', 'GetEndDate', (req) => {
    const start = date(req.query.start_date, 'Start date');
    const h = hours(req.query.hours);
    return { Data: { EndDate: ctx.oracle(new Date(start.getTime() + h * 3600000)), CheckMeal: h >= num(ctx.state.ovpMealRule.MIN_HOURS) } };
  });

  ctx.hr('GET', '/api/overtimeplanning', 'GetOvertimePlanning', (req) => {
    const q = req.query;
    let rows = ctx.state.ovp.filter((d) => d.EMPLOYEE_ID === req.username);
    if (ctx.opt(q.filter)) {
      if (ctx.opt(q.startotdate) && ctx.opt(q.endotdate)) {
        const from = ctx.ymd(date(q.startotdate, 'Start overtime date'));
        const to = ctx.ymd(date(q.endotdate, 'End overtime date'));
        rows = rows.filter((d) => d.OT_DATE.slice(0, 10) >= from && d.OT_DATE.slice(0, 10) <= to);
      }
      const status = { request: pending, approve: (d) => d.APPROVED === 'A', reject: (d) => d.APPROVED === 'R' }[ctx.opt(q.status)];
      if (status) rows = rows.filter(status);
      if (ctx.opt(q.documentno)) rows = rows.filter((d) => d.DOC_NUM.toUpperCase().includes(q.documentno.trim().toUpperCase()));
    }
    const sortBy = ['OT_DATE', 'HOUR', 'APPROVED', 'DOC_NUM'].includes(q.sortby) ? q.sortby : null;
    const key = (d) => (sortBy === 'HOUR' ? num(d.HOUR) : String(d[sortBy] ?? ''));
    const cmp = (a, b) => (a < b ? -1 : a > b ? 1 : 0);
    rows = rows.reverse(); // newest (last stored) first
    if (sortBy) rows.sort((a, b) => cmp(key(a), key(b)) * (String(q.order).toUpperCase() === 'DESC' ? -1 : 1));
    return ctx.page(rows, q.page);
  });

  // Read by the requester and by the approver (the approval detail screen).
  ctx.hr('GET', '/api/overtimeplanning', 'GetOvertimePlanningByDocNum', (req) => {
    const doc = ctx.state.ovp.find((d) => d.DOC_NUM === req.query.doc_num && [d.EMPLOYEE_ID, d.APPROVER].includes(req.username));
    if (!doc) throw ctx.fail(404, `Document ${req.query.doc_num} not found.`);
    return doc;
  });

  // The fields a create or an update takes from its body.
  const fields = (b) => {
    for (const k of ['OT_DATE', 'START_DATE', 'END_DATE', 'HOURS', 'REASON']) {
      if (!ctx.opt(b[k])) throw ctx.fail(400, `${k} is required.`);
    }
    const start = date(b.START_DATE, 'Start date');
    const end = date(b.END_DATE, 'End date');
    if (end <= start) throw ctx.fail(400, 'End date must be after the start date.');
    return {
      CMP_COMPANY: b.CMP_COMPANY ?? null, UNIT: b.UNIT ?? null, ORG_ID: b.ORG_ID ?? null, AREA: b.AREA ?? null, SUB_AREA: b.SUBAREA ?? null,
      OT_DATE: ctx.iso(date(b.OT_DATE, 'Overtime date')), TIME_START: ctx.iso(start), TIME_END: ctx.iso(end),
      HOUR: text(hours(b.HOURS)), REASON: b.REASON, FULL_DAY: b.FULL_DAY === 'T' ? 'T' : 'F',
      MEAL: b.CHECK_MEAL === 'T' ? 'T' : 'F', MEAL_DESCRIPTION: b.CHECK_MEAL === 'T' ? b.MEAL_DESCRIPTION ?? null : null,
      TRANSPORT: b.CHECK_TRANSPORT === 'T' ? 'T' : 'F',
      TRANSPORT_DESCRIPTION: b.CHECK_TRANSPORT === 'T' ? b.TRANSPORT_DESCRIPTION ?? null : null,
    };
  };

  ctx.hr('POST', '/api/overtimeplanning', 'CreateOvertimePlanning', (req) => {
    const e = req.user;
    const now = ctx.iso();
    const doc = {
      DOC_NUM: ctx.nextDocNum('OVP', (no) => ctx.state.ovp.some((d) => d.DOC_NUM === no)), DOC_DATE: now,
      EMPLOYEE_ID: e.USERNAME, EMPLOYEE_NAME: e.FULLNAME, UNIT_NAME: e.UNIT_NAME, ...fields(req.body),
      CREATE_BY: e.USERNAME, CREATE_DATE: now, APPROVED: '', APPROVED_BY: null, APPROVED_DATE: null, APPROVED_DESC: null,
      APPROVER: e.APPROVER ?? null,
    };
    ctx.state.ovp.push(doc);
    return { SuccessMessage: `Overtime planning ${doc.DOC_NUM} has been saved.` };
  });

  ctx.hr('PUT', '/api/overtimeplanning', 'UpdateOvertimePlanning', (req) => {
    const doc = ctx.state.ovp.find((d) => d.DOC_NUM === req.body.DOC_NUM && d.EMPLOYEE_ID === req.username);
    if (!doc) throw ctx.fail(404, `Document ${req.body.DOC_NUM} not found.`);
    if (!pending(doc)) throw ctx.fail(400, `Document ${doc.DOC_NUM} has been ${doc.APPROVED === 'A' ? 'approved' : 'rejected'} and cannot be changed.`);
    Object.assign(doc, fields(req.body), { MODIFY_BY: req.username, MODIFY_DATE: ctx.iso() });
    return { SuccessMessage: `Overtime planning ${doc.DOC_NUM} has been updated.` };
  });
};
