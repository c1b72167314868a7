'use strict';
// /api/travelrequest: travel requests ("TRQ") with their six child lists.
//
// state.trq holds one object per request: the 49 main-row keys the list returns (CODE, REQ_DATE, APV_STATUS,
// APR_DATE, APR_BY, …; APV_STATUS "" requested, "H" hold, "A" approved, "R" rejected), plus
//   APPROVER                      the requester's approver username (from the employee data)
//   TravelRequestDestination[]    rows as GetListTravelRequestDetail returns them (SEQ 1..n)
//   TravelRequestExpense[]        (SEQ 1..n)
//   TravelRequestPlaneTicket[]    plane tickets (seq 1..n, uniq = ticket id)
//   TravelRequestTrainTicket[]    train tickets (seq, uniq)
//   TravelRequestBusTicket[]      bus tickets (seq, uniq)
//   TravelRequestAccomodation[]   hotel requests (item_no, uniq)
// Each ticket row also keeps `approved`, its own ticketing status: "Hold" while the request is pending,
// then "Approved" / "Rejected" / "Need Head Approval" / "Issued" / "Agreed" / "Processed" (approval and ticketing).
// A row key left out of a seed reads as null. Master data: state.trqMaster (the lists of LoadSupportingDataWhenCreate),
// state.trqAllowance (per-day allowance per grade and destination), state.trqRate (currency rates by date).
// state.trqOpen[username] is the request that user last opened (CheckIfAllowAddDestination leaves it out).

const MAIN_KEYS = ('RN CODE REQ_TYPE REQ_DATE EST_TRIP_ADV EST_TRIP_EXP APV_STATUS MDT_STATUS GRADE GRADE_NAME REQ_STATUS ' +
  'REQ_DESC CMP_COMPANY PIB_CMP_COMPANY EMPLOYEE_ID EMPLOYEE_NAME RSN_RSN_CODE RSN_RSN_CODE_NAME ORU_ORC_ORG_ID ' +
  'ORU_ORC_CMP_COMPANY ORU_UNIT ORU_UNIT_NAME HCL_HTLCLASS REQ_LEVEL REQ_LEVEL_NAME STATUS_DATE TRIP_ADV CUR_TRIP_ADV ' +
  'CUR_EST_TRIP_ADV CUR_EST_TRIP_EXP LOC_TRIP_ADV CUR_LOC_TRIP_ADV CREATE_BY CREATE_DATE MODIFY_DATE MODIFY_BY APR_DATE ' +
  'APR_BY AREA SUB_AREA SUB_AREA_NAME CANCEL CANCEL_DATE CANCEL_BY HOMEBASE LOKER USER_SUB_AREA USER_SUB_AREA_NAME ' +
  'TRAVEL_DATE').split(' ');
const ROUTE_KEYS = (r) => ('uniq rpdno docno departure_date nik name phone_number coypayee coypayee_name remarks loc_from ' +
  `loc_to route_code route_name ${r} ${r}_name route_from route_from_name route_to route_to_name route_departure ` +
  'route_arrival route_price route_currency route_currency_date create_by create_date edit_by edit_date item_no ' +
  'file_name file_path file_type processed_by_admin agreed agreed_by agreed_date agreed_email_sent ' +
  'agreed_email_sent_status seq chargecode').split(' ');
const CHILD_KEYS = {
  TravelRequestDestination: ('REQ_CODE REQ_CMP_COMPANY SEQ DURATION START_DATE END_DATE TRV_AGENCY DESCRIPTION TRT_TRANSTYPE ' +
    'TRT_TRANSTYPE_NAME TCL_TRANSCLASS TCL_TRR_CODE TCL_TRS_TRT_TRANSTYPE DES_DEST DES_DEST_NAME DEPT_DATE DEPT_TIME ' +
    'ARRV_DATE ARRV_TIME TRANS_PRICE CUR_TRANS_PRICE TOT_TRANS_PRICE TRIP_ADV CUR_TRIP_ADV MEAL CUR_MEAL LOC_TRIP_ADV ' +
    'CUR_LOC_TRIP_ADV LOC_MEAL CREATE_BY CREATE_DATE MODIFY_BY MODIFY_DATE').split(' '),
  TravelRequestExpense: ('REQ_CODE REQ_CMP_COMPANY SEQ CATEGORIES DESCRIPTION EXP_DATE CURRENCY AM RATE LOCAL_AM CREATE_BY ' +
    'CREATE_DATE MODIFY_BY MODIFY_DATE').split(' '),
  TravelRequestPlaneTicket: ('uniq coy nik TicketName NoHP docno tr_date vcode tr_from tr_from_name tr_to tr_to_name ' +
    'tr_from_time tr_to_time tr_flightno tr_flightno_name tr_name coypayee coypayee_name create_by create_date edit_by ' +
    'edit_date seq remarks gff_number krisflyer chargecode').split(' '),
  TravelRequestTrainTicket: ROUTE_KEYS('train_route'),
  TravelRequestBusTicket: ROUTE_KEYS('bus_route'),
  TravelRequestAccomodation: ('uniq rpdno docno NIK Name Phone_Number coypayee coypayee_name daerah daerah_name check_in ' +
    'check_out remarks breakfast smoking laundry fullboard Hotel_Code Hotel_Name Hotel_Name_Text Room_Name Room_Name_Text ' +
    'Room_Price Room_Price_Total Room_Currency Room_Currency_Date create_by create_date edit_by edit_date item_no File_Name ' +
    'File_Path File_Type Processed_By_Admin Agreed Agreed_By Agreed_Date Agreed_Email_Sent remarks_by_officer ' +
    'chargecode').split(' '),
};
// Body list → stored list, and the key that numbers its rows.
const LISTS = [['Destination', 'TravelRequestDestination', 'SEQ'], ['Expense', 'TravelRequestExpense', 'SEQ'],
  ['TicketDetail', 'TravelRequestPlaneTicket', 'seq'], ['TrainDetail', 'TravelRequestTrainTicket', 'seq'],
  ['BusDetail', 'TravelRequestBusTicket', 'seq'], ['HotelDetail', 'TravelRequestAccomodation', 'item_no']];
const TICKET_LISTS = LISTS.slice(2).map((l) => l[1]);
const ISSUED = ['Issued', 'Agreed', 'Processed'];
const PENDING = ['', ' ', 'H', null, undefined];
const FILTER = { request: (s) => PENDING.includes(s), approve: (s) => s === 'A', reject: (s) => s === 'R' };
const SORT = { CODE: (d) => d.CODE, REQ_DATE: (d) => d.REQ_DATE, APV_STATUS: (d) => d.APV_STATUS || '' };

const str = (v) => (v === undefined || v === null ? null : typeof v === 'object' ? v : String(v));
const pick = (row, keys) => Object.fromEntries(keys.map((k) => [k, str(row[k])]));
const num = (v) => Number(String(v ?? '0').replace(/[^0-9.-]/g, '')) || 0;
const int = (v) => String(Math.round(num(v)));
const DAY = 24 * 3600 * 1000;
const dayOf = (d) => new Date(d.getFullYear(), d.getMonth(), d.getDate());

module.exports = (ctx) => {
  const S = ctx.state;
  const M = () => S.trqMaster;
  const find = (list, id) => (M()[list] || []).find((o) => o.ID === id) || {};
  const company = (code) => (M().GetAllCompanyMasterData.find((c) => c.SUBAREA === code) || {}).SUBAREA_NAME ?? null;
  const destination = (code) => M().GetDestinationsMasterDataDestination.find((d) => d.ID.split('|')[0] === code) || {};
  const date = (s, what) => {
    const d = ctx.parseDate(ctx.opt(s));
    if (!d) throw ctx.fail(400, `${what} is not a valid date.`);
    return d;
  };
  // The rate of a currency on a day: the latest seeded rate that starts on or before it.
  const rateOn = (cur, day) => {
    if (cur === 'IDR') return 1;
    const r = S.trqRate.filter((x) => x.CURRENCY === cur && ctx.parseDate(x.DATE) <= day)
      .sort((a, b) => (a.DATE < b.DATE ? 1 : -1))[0];
    if (!r) throw ctx.fail(400, `There is no rate for ${cur} on ${ctx.dmy(day)}.`);
    return num(r.RATE);
  };
  const mainRow = (d) => pick(d, MAIN_KEYS);
  const childRows = (d, list) => (d[list] || []).map((r) => ({ ...pick(r, CHILD_KEYS[list]), IS_CHANGED: null }));
  const details = (d) => Object.fromEntries(LISTS.map(([, list]) => [list, childRows(d, list)]));
  const findDoc = (req, code, approverToo) => {
    const d = S.trq.find((x) => x.CODE === code &&
      (x.EMPLOYEE_ID === req.username || (approverToo && x.APPROVER === req.username)));
    if (!d) throw ctx.fail(404, `Travel request ${code} not found.`);
    return d;
  };
  const travelDate = (d) => {
    const ds = d.TravelRequestDestination;
    if (!ds.length) return null;
    const start = ds.map((x) => x.START_DATE).sort()[0];
    const end = ds.map((x) => x.END_DATE).sort().slice(-1)[0];
    return `${start.substring(0, 10)} - ${end.substring(0, 10)}`;
  };

  // One stored child row from a body row (create, or update with the stored row as `old`).
  const stamp = (req, old) => ({ now: ctx.iso(), by: req.username, old: old || {} });
  const build = {
    TravelRequestDestination(req, doc, b, old) {
      const { now, by, old: o } = stamp(req, old);
      const start = date(b.START_DATE, 'Start date');
      const end = date(b.END_DATE, 'End date');
      if (end < start) throw ctx.fail(400, 'End date must not be before start date.');
      const dest = destination(b.DES_DEST);
      if (!dest.ID) throw ctx.fail(400, `Unknown destination ${b.DES_DEST}.`);
      return { ...o, REQ_CODE: doc.CODE, REQ_CMP_COMPANY: doc.CMP_COMPANY, SEQ: str(b.SEQ),
        DURATION: String(Math.round((dayOf(end) - dayOf(start)) / DAY) + 1), START_DATE: ctx.iso(start), END_DATE: ctx.iso(end),
        TRT_TRANSTYPE: b.TRT_TRANSTYPE, TRT_TRANSTYPE_NAME: find('GetTransTypeMasterDataDestination', b.TRT_TRANSTYPE).TEXT ?? null,
        DES_DEST: b.DES_DEST, DES_DEST_NAME: dest.TEXT, TRIP_ADV: int(b.TRIP_ADV), CUR_TRIP_ADV: b.CUR_TRIP_ADV,
        MEAL: int(b.MEAL), CUR_MEAL: b.CUR_MEAL, LOC_TRIP_ADV: int(b.LOC_TRIP_ADV), CUR_LOC_TRIP_ADV: 'IDR',
        LOC_MEAL: int(b.LOC_MEAL), CREATE_BY: o.CREATE_BY ?? by, CREATE_DATE: o.CREATE_DATE ?? now, MODIFY_BY: by, MODIFY_DATE: now };
    },
    TravelRequestExpense(req, doc, b, old) {
      const { now, by, old: o } = stamp(req, old);
      return { ...o, REQ_CODE: doc.CODE, REQ_CMP_COMPANY: doc.CMP_COMPANY, SEQ: str(b.SEQ), CATEGORIES: b.CATEGORIES,
        DESCRIPTION: b.DESCRIPTION, EXP_DATE: ctx.iso(date(b.EXP_DATE, 'Expense date')), CURRENCY: b.CURRENCY,
        AM: int(b.AM), RATE: int(b.RATE), LOCAL_AM: int(b.LOCAL_AM),
        CREATE_BY: o.CREATE_BY ?? by, CREATE_DATE: o.CREATE_DATE ?? now, MODIFY_BY: by, MODIFY_DATE: now };
    },
    TravelRequestPlaneTicket(req, doc, b, old) {
      const { now, by, old: o } = stamp(req, old);
      const flight = find('GetFlightMasterDataPlaneTicket', b.tr_flightno);
      return { ...ticket(req, doc, o), coy: doc.CMP_COMPANY, nik: doc.EMPLOYEE_ID, TicketName: doc.EMPLOYEE_NAME,
        NoHP: req.user.PMTELP ?? null, docno: doc.CODE, tr_date: ctx.iso(date(b.tr_date, 'Flight date')),
        tr_from: b.tr_from, tr_from_name: find('GetDestFromAndToMasterDataPlaneTicket', b.tr_from).TEXT ?? null,
        tr_to: b.tr_to, tr_to_name: find('GetDestFromAndToMasterDataPlaneTicket', b.tr_to).TEXT ?? null,
        tr_from_time: b.tr_from_time, tr_to_time: flight.FTime2 ?? null, tr_flightno: b.tr_flightno,
        tr_flightno_name: flight.TEXT ?? null, tr_name: doc.EMPLOYEE_NAME, coypayee: b.coypayee,
        coypayee_name: company(b.coypayee), seq: str(b.seq), remarks: b.remarks, chargecode: b.chargecode ?? null,
        create_by: o.create_by ?? by, create_date: o.create_date ?? now, edit_by: by, edit_date: now };
    },
    TravelRequestTrainTicket: (req, doc, b, old) => route(req, doc, b, old, 'train_route', 'GetTrainNumberMasterDataTrainTicket', 'GetFromAndToMasterDataTrainTicket'),
    TravelRequestBusTicket: (req, doc, b, old) => route(req, doc, b, old, 'bus_route', 'GetBusNumberMasterDataBusTicket', 'GetFromAndToMasterDataBusTicket'),
    TravelRequestAccomodation(req, doc, b, old) {
      const { now, by, old: o } = stamp(req, old);
      const nights = hotelNights(b.check_in, b.check_out);
      const room = find('GetRoomHotelMasterDataAccomodation', b.Room_Name);
      const price = b.Room_Price ?? room.Rate ?? null;
      return { ...ticket(req, doc, o), rpdno: doc.CODE, docno: doc.CODE, NIK: doc.EMPLOYEE_ID, Name: doc.EMPLOYEE_NAME,
        Phone_Number: req.user.PMTELP ?? null, coypayee: b.coypayee, coypayee_name: company(b.coypayee),
        daerah: b.daerah, daerah_name: find('GetLocationMasterDataAccomodation', b.daerah).TEXT ?? null,
        check_in: ctx.iso(nights.start), check_out: ctx.iso(nights.end), remarks: b.remarks,
        smoking: String(b.smoking === true || b.smoking === 'true'), breakfast: o.breakfast ?? 'false',
        laundry: o.laundry ?? 'false', fullboard: o.fullboard ?? 'false',
        Hotel_Code: b.Hotel_Code ?? null, Hotel_Name: b.Hotel_Name ?? null,
        Hotel_Name_Text: find("GetHotelMasterDataAccomodation", b.Hotel_Code).TEXT ?? null,
        Room_Name: b.Room_Name ?? null, Room_Name_Text: room.TEXT ?? null, Room_Price: price === null ? null : int(price),
        Room_Price_Total: price === null ? null : String(num(price) * nights.count), Room_Currency: b.Room_Currency ?? room.Currency ?? null,
        Room_Currency_Date: price === null ? null : now, item_no: str(b.item_no), chargecode: b.chargecode ?? null,
        create_by: o.create_by ?? by, create_date: o.create_date ?? now, edit_by: by, edit_date: now };
    },
  };
  // What every ticket row keeps: its id and its ticketing status.
  const ticket = (req, doc, o) => ({ ...o, uniq: o.uniq ?? `T${ctx.nextId("trqTicket")}`,
    approved: o.approved ?? (doc.APV_STATUS === 'A' ? 'Approved' : 'Hold') });
  const route = (req, doc, b, old, key, numbers, stations) => {
    const { now, by, old: o } = stamp(req, old);
    const r = find(numbers, b[key]);
    return { ...ticket(req, doc, o), rpdno: doc.CODE, docno: doc.CODE,
      departure_date: ctx.iso(date(b.departure_date, 'Depart date')), nik: doc.EMPLOYEE_ID, name: doc.EMPLOYEE_NAME,
      phone_number: req.user.PMTELP ?? null, coypayee: b.coypayee, coypayee_name: company(b.coypayee), remarks: b.remarks,
      loc_from: r.STATION_FROM ?? null, loc_to: r.STATION_TO ?? null, route_code: b[key], route_name: r.TEXT ?? null,
      [key]: b[key], [`${key}_name`]: r.TEXT ?? null, route_from: r.STATION_FROM ?? null,
      route_from_name: find(stations, r.STATION_FROM).TEXT ?? null, route_to: r.STATION_TO ?? null,
      route_to_name: find(stations, r.STATION_TO).TEXT ?? null, route_departure: r.DEPARTURE_TIME ?? null,
      item_no: str(b.seq), seq: str(b.seq), chargecode: b.chargecode ?? null,
      create_by: o.create_by ?? by, create_date: o.create_date ?? now, edit_by: by, edit_date: now };
  };
  const hotelNights = (inS, outS) => {
    const start = date(inS, 'Check in');
    const end = date(outS, 'Check out');
    const count = Math.round((dayOf(end) - dayOf(start)) / DAY);
    if (count < 1) throw ctx.fail(400, 'Check out must be after check in.');
    return { start, end, count };
  };
  const setMain = (d, m, req) => {
    d.SUB_AREA = m.SUB_AREA ?? d.SUB_AREA;
    d.SUB_AREA_NAME = company(d.SUB_AREA);
    d.RSN_RSN_CODE = m.RSN_RSN_CODE;
    d.RSN_RSN_CODE_NAME = (M().GetReasonMasterDataDocument.find((r) => r.ID === m.RSN_RSN_CODE) || {}).TEXT ?? null;
    if (!d.RSN_RSN_CODE_NAME) throw ctx.fail(400, 'Please choose the reason of the travel request.');
    d.MDT_STATUS = m.MDT_STATUS ?? 'N';
    d.EST_TRIP_ADV = int(m.EST_TRIP_ADV);
    d.EST_TRIP_EXP = int(m.EST_TRIP_EXP);
    d.REQ_DESC = m.REQ_DESC ?? null;
    d.MODIFY_BY = req.username;
    d.MODIFY_DATE = ctx.iso();
  };
  const bodyList = (req, key) => (Array.isArray(req.body[key]) ? req.body[key] : []);

  ctx.hr('GET', '/api/travelrequest', 'LoadSupportingDataWhenCreate', (req) => {
    const u = req.user;
    return { EmployeeDetail: { EMPLOYEE_ID: u.USERNAME, EMPLOYEE_NAME: u.FULLNAME, PIB_LEVEL: u.PIB_LEVEL,
      PIB_LEVEL_NAME: u.PIB_LEVEL_NAME, GRADE: u.GRADE, GRADE_NAME: u.GRADE_NAME, HOMEBASE: u.HOMEBASE, LOKER: u.LOKER,
      SUBAREA: u.SUBAREA, SUBAREA_NAME: u.SUBAREA_NAME, UNIT: u.UNIT, UNIT_NAME: u.UNIT_NAME }, ...M() };
  });

  ctx.hr('GET', '/api/travelrequest', 'GetListTravelRequestMain', (req) => {
    const q = req.query;
    let docs = S.trq.filter((d) => d.EMPLOYEE_ID === req.username);
    if (ctx.opt(q.filter)) {
      const start = ctx.parseDate(ctx.opt(q.startdocumentdate));
      const end = ctx.parseDate(ctx.opt(q.enddocumentdate));
      if (start && end) {
        end.setDate(end.getDate() + 1);
        docs = docs.filter((d) => ctx.parseDate(d.REQ_DATE) >= start && ctx.parseDate(d.REQ_DATE) < end);
      }
      const status = FILTER[ctx.opt(q.status)];
      if (status) docs = docs.filter((d) => status(d.APV_STATUS));
      const no = ctx.opt(q.documentno);
      if (no) docs = docs.filter((d) => d.CODE.toUpperCase().includes(no.toUpperCase()));
    }
    const key = SORT[ctx.opt(q.sortby)];
    const desc = key ? String(q.order).toUpperCase() === 'DESC' : true;
    const by = key || ((d) => d.REQ_DATE + d.CODE);
    docs = [...docs].sort((a, b) => (by(a) < by(b) ? -1 : by(a) > by(b) ? 1 : 0) * (desc ? -1 : 1));
    return ctx.page(docs.map(mainRow), q.page);
  });

  ctx.hr('GET', '/api/travelrequest', 'GetListTravelRequestDetail', (req) => {
    const d = findDoc(req, req.query.doc_num, true);
    if (d.EMPLOYEE_ID === req.username) S.trqOpen[req.username] = d.CODE;
    return details(d);
  });

  ctx.hr('GET', '/api/travelrequest', 'GetListTravelRequestAllDetailByDocNum', (req) => {
    const d = findDoc(req, req.query.doc_num, true);
    return { TravelRequestMain: [mainRow(d)], ...details(d) };
  });

  // Allowance per day from the grade × destination table, times the days; the local amounts in IDR at today's rate.
  ctx.hr('GET', '/api/travelrequest', 'GetTripAdvDestination', (req) => {
    const q = req.query;
    const days = parseInt(q.durations, 10);
    if (!(days > 0)) throw ctx.fail(400, 'Duration is required.');
    const dest = String(q.destination_id ?? '').split('|')[0];
    const a = S.trqAllowance.find((x) => x.GRADE === q.grade && x.DEST === dest);
    if (!a) throw ctx.fail(404, `There is no allowance for grade ${q.grade} to ${destination(dest).TEXT ?? dest}.`);
    const today = new Date();
    const trip = num(a.TRIP_ADV) * days;
    const meal = num(a.MEAL) * days;
    return { TripAdvDestination: int(trip), TripAdvCurrDestination: a.CURRENCY,
      LocTripAdvDestination: int(trip * rateOn(a.CURRENCY, today)), LocTripAdvCurrDestination: 'IDR',
      MealDestination: int(meal), MealCurrDestination: a.CURRENCY,
      LocMealDestination: int(meal * rateOn(a.CURRENCY, today)), LocMealCurrDestination: 'IDR' };
  });

  // Refused when the dates overlap a destination of another of my requests that is not rejected.
  ctx.hr('GET', '/api/travelrequest', 'CheckIfAllowAddDestination', (req) => {
    const q = req.query;
    const start = date(q.start_date, 'Start date');
    const end = date(q.end_date, 'End date');
    if (end < start) throw ctx.fail(400, 'End date must not be before start date.');
    const editing = q.mode === 'create' ? null : S.trqOpen[req.username];
    for (const d of S.trq.filter((x) => x.EMPLOYEE_ID === req.username && x.APV_STATUS !== 'R' && x.CODE !== editing)) {
      for (const t of d.TravelRequestDestination) {
        if (start <= ctx.parseDate(t.END_DATE) && ctx.parseDate(t.START_DATE) <= end) {
          throw ctx.fail(400, `The dates overlap your travel request ${d.CODE} to ${t.DES_DEST_NAME} ` +
            `(${ctx.dmy(ctx.parseDate(t.START_DATE))} - ${ctx.dmy(ctx.parseDate(t.END_DATE))}).`);
        }
      }
    }
    return { SuccessMessage: 'OK' };
  });

  ctx.hr('GET', '/api/travelrequest', 'GetRateExpense', (req) => {
    const cur = ctx.opt(req.query.from_currency);
    if (!cur) throw ctx.fail(400, 'Currency is required.');
    return { Rate: int(rateOn(cur, date(req.query.expense_date, 'Expense date'))) };
  });

  // Room rate × nights from the seeded rooms.
  ctx.hr('POST', '/api/travelrequest', 'CheckRateHotel', (req) => {
    const b = req.body;
    const room = (M().GetRoomHotelMasterDataAccomodation || []).find((r) => r.ID === b.hotelRoom &&
      r.Hotel_Code === b.hotelCode && r.Location_Code === b.locationCode);
    if (!room) throw ctx.fail(404, 'The hotel room is not found.');
    const { count } = hotelNights(b.hotel_check_in, b.hotel_check_out);
    return { rate_hotel: int(room.Rate), total_rate_hotel: int(num(room.Rate) * count), currency: room.Currency };
  });

  ctx.hr('POST', '/api/travelrequest', 'CreateTravelRequest', (req) => {
    const m = req.body.Main;
    if (!m || typeof m !== 'object') throw ctx.fail(400, 'Main data is required.');
    if (!bodyList(req, 'Destination').length) throw ctx.fail(400, 'There is no destination data.');
    const u = req.user;
    const now = ctx.iso();
    const d = {
      CODE: ctx.nextDocNum('TRQ', (no) => S.trq.some((x) => x.CODE === no)), REQ_TYPE: 'TRQ', REQ_DATE: now,
      APV_STATUS: '', REQ_STATUS: 'N', GRADE: m.GRADE ?? u.GRADE, GRADE_NAME: u.GRADE_NAME, CMP_COMPANY: u.CMP_COMPANY,
      PIB_CMP_COMPANY: u.CMP_COMPANY, EMPLOYEE_ID: u.USERNAME, EMPLOYEE_NAME: u.FULLNAME, ORU_ORC_ORG_ID: u.ORG_ID,
      ORU_ORC_CMP_COMPANY: u.CMP_COMPANY, ORU_UNIT: m.ORU_UNIT ?? u.UNIT, ORU_UNIT_NAME: u.UNIT_NAME,
      REQ_LEVEL: m.REQ_LEVEL ?? u.PIB_LEVEL, REQ_LEVEL_NAME: u.PIB_LEVEL_NAME, STATUS_DATE: now, CUR_TRIP_ADV: 'IDR',
      CUR_EST_TRIP_ADV: 'IDR', CUR_EST_TRIP_EXP: 'IDR', CUR_LOC_TRIP_ADV: 'IDR', CREATE_BY: u.USERNAME, CREATE_DATE: now,
      AREA: u.AREA, CANCEL: 'N', HOMEBASE: m.HOMEBASE ?? u.HOMEBASE, LOKER: m.LOKER ?? u.LOKER,
      USER_SUB_AREA: m.USER_SUB_AREA ?? u.SUBAREA, APPROVER: u.APPROVER || null,
    };
    d.USER_SUB_AREA_NAME = company(d.USER_SUB_AREA) ?? u.SUBAREA_NAME;
    setMain(d, { SUB_AREA: u.SUBAREA, ...m }, req);
    for (const [key, list] of LISTS) d[list] = bodyList(req, key).map((b) => build[list](req, d, b));
    d.TRAVEL_DATE = travelDate(d);
    d.TRIP_ADV = d.LOC_TRIP_ADV = String(d.TravelRequestDestination.reduce((s, x) => s + num(x.LOC_TRIP_ADV), 0));
    S.trq.push(d);
    return { SuccessMessage: `Travel request ${d.CODE} has been saved.` };
  });

  // Rows come back with IS_CHANGED "0" kept, "1" added, "2" changed, "3" deleted. An approved request
  // takes ticket changes only, and an issued ticket takes none.
  ctx.hr('PUT', '/api/travelrequest/*', 'UpdateTravelRequest', (req) => {
    const d = findDoc(req, req.suffix, false);
    if (d.APV_STATUS === 'R') throw ctx.fail(400, `Travel request ${d.CODE} has been rejected and cannot be changed.`);
    const m = req.body.Main;
    if (!m || typeof m !== 'object') throw ctx.fail(400, 'Main data is required.');
    const approved = d.APV_STATUS === 'A';
    const next = {};
    for (const [key, list, no] of LISTS) {
      const rows = d[list].map((r) => ({ ...r }));
      for (const b of bodyList(req, key)) {
        const change = String(b.IS_CHANGED ?? '0');
        if (change === '0') continue;
        if (approved && !TICKET_LISTS.includes(list)) {
          throw ctx.fail(400, `Travel request ${d.CODE} has been approved; only its tickets can be changed.`);
        }
        const i = rows.findIndex((r) => String(r[no]) === String(b[no]));
        if (i >= 0 && ISSUED.includes(rows[i].approved)) {
          throw ctx.fail(400, `The ticket ${rows[i].uniq} has been ${rows[i].approved.toLowerCase()} and cannot be changed.`);
        }
        if (change === '1' && i < 0) rows.push(build[list](req, d, b));
        else if ((change === '1' || change === '2') && i >= 0) rows[i] = build[list](req, d, b, rows[i]);
        else if (change === '3' && i >= 0) rows.splice(i, 1);
      }
      next[list] = rows;
    }
    if (!next.TravelRequestDestination.length) throw ctx.fail(400, 'There is no destination data.');
    if (!approved) setMain(d, m, req);
    Object.assign(d, next);
    d.MODIFY_BY = req.username;
    d.MODIFY_DATE = ctx.iso();
    d.TRAVEL_DATE = travelDate(d);
    d.TRIP_ADV = d.LOC_TRIP_ADV = String(d.TravelRequestDestination.reduce((s, x) => s + num(x.LOC_TRIP_ADV), 0));
    return { SuccessMessage: `Travel request ${d.CODE} has been updated.` };
  });

  // An approved request's ticket may still be changed until the travel desk has issued it.
  ctx.hr('GET', '/api/travelrequest', 'ValidationAllTicketToUpdatedWhenStatusHasApproved', (req) => {
    const q = req.query;
    const d = findDoc(req, q.doc_num, false);
    const list = { PLANE_TICKET: 'TravelRequestPlaneTicket', TRAIN_TICKET: 'TravelRequestTrainTicket',
      BUS_TICKET: 'TravelRequestBusTicket', ACCOMODATION: 'TravelRequestAccomodation' }[q.ticket_type];
    if (!list) throw ctx.fail(400, `Unknown ticket type ${q.ticket_type}.`);
    const t = d[list].find((r) => String(r.uniq) === String(q.uniq));
    if (!t) throw ctx.fail(404, 'The ticket is not found.');
    if (ISSUED.includes(t.approved)) throw ctx.fail(400, `This ticket has been ${t.approved.toLowerCase()} by the travel desk and can only be viewed.`);
    return { SuccessMessage: 'OK' };
  });
};
