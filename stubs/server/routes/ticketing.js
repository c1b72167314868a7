'use strict';
// Ticketing (/api/travelrequest, Approval with the ticket DOC_TYPEs, the ticket files): the travel
// desk's view of the plane, train, bus and hotel tickets that documents hold.
//
// The tickets are the rows the travel-request routes keep in state.trq (routes/travelrequest.js):
// TravelRequestPlaneTicket / TrainTicket / BusTicket / Accomodation, each row with its own ticketing status in
// `approved` ("Hold", "Approved", "Rejected", "Need Head Approval", "Issued", "Agreed", "Processed"). The desk's
// fields are kept on the same rows: Head_Approval, Head_Approved_By, Head_Approved_Date, appr_by, appr_date,
// appr_remark, issue_by, issue_date, processed_by, processed_date; the issued plane tickets of a request are
// the request's TravelRequestPlaneTicketR list (its Seq is the seq of the requested ticket it issues).
// Issued train/bus/hotel tickets carry file_path + file_name (File_Path + File_Name), "~" standing for
// ticketing_url; the files are served below under /UploadedFiles/.
//
// data/ticketing.json ("ticketingSeed") holds what only the travel desk's own steps make, which have no screen in
// the app: travelRequests, added to state.trq the first time a ticketing route runs after a start or a
// /__test/reset, and ticketDocuments, ticket requests the desk took without a travel request (numbers without
// "TRQ", approved here by the requester's approver), read alongside state.trq.
//
// The approval of a ticket document is routes/approval.js's Approval route, with the ticket types added to its
// ctx.approvalTypes below.

const TYPES = {
  PLANE_TICKET: { list: 'TravelRequestPlaneTicket', count: 'PlaneTicket' },
  TRAIN_TICKET: { list: 'TravelRequestTrainTicket', count: 'TrainTicket', route: 'train_route' },
  BUS_TICKET: { list: 'TravelRequestBusTicket', count: 'BusTicket', route: 'bus_route' },
  ACCOMODATION: { list: 'TravelRequestAccomodation', count: 'AccomodationTicket' },
};
const STATUSES = ['Hold', 'Rejected', 'Approved', 'Issued', 'Agreed', 'Processed'];
const ROUTE_KEYS = (r) => ('uniq rpdno docno departure_date nik name phone_number coypayee coypayee_name remarks loc_from ' +
  `loc_to route_code route_name ${r} ${r}_name route_from route_from_name route_to route_to_name route_departure ` +
  'route_arrival route_price route_currency route_currency_date create_by create_date edit_by edit_date item_no ' +
  'file_name file_path file_type processed_by_admin agreed agreed_by agreed_date agreed_email_sent ' +
  'agreed_email_sent_status seq chargecode').split(' ');
const ROW_KEYS = {
  TravelRequestPlaneTicket: ('uniq coy nik TicketName NoHP docno tr_date vcode tr_from tr_from_name tr_to tr_to_name ' +
    'tr_from_time tr_to_time tr_flightno tr_flightno_name tr_name coypayee coypayee_name create_by create_date edit_by ' +
    'edit_date seq remarks gff_number krisflyer chargecode').split(' '),
  TravelRequestPlaneTicketR: ('uniq coy nik TicketName docno vcode ccode tr_date tr_from tr_to tr_from_time tr_to_time ' +
    'tr_status tr_bookno tr_booklimit tr_booklimittime tr_vcode tr_nopswt tr_noticket tr_name tr_kelas tr_harga tr_fare ' +
    'tr_aptax tr_iw tr_ppn tr_fs tr_disc tr_void tr_invno tr_ticket tr_close tr_select tr_refund coypayee tr_remark ' +
    'tr_extended tr_extid create_by create_date edit_by edit_date Seq Agreed_Email_Sent Agreed_By Agreed_Date gff_number ' +
    'krisflyer').split(' '),
  TravelRequestTrainTicket: ROUTE_KEYS('train_route'),
  TravelRequestBusTicket: ROUTE_KEYS('bus_route'),
  TravelRequestAccomodation: ('uniq rpdno docno NIK Name Phone_Number coypayee coypayee_name daerah daerah_name check_in ' +
    'check_out remarks breakfast smoking laundry fullboard Hotel_Code Hotel_Name Hotel_Name_Text Room_Name Room_Name_Text ' +
    'Room_Price Room_Price_Total Room_Currency Room_Currency_Date create_by create_date edit_by edit_date item_no File_Name ' +
    'File_Path File_Type Processed_By_Admin Agreed Agreed_By Agreed_Date Agreed_Email_Sent remarks_by_officer ' +
    'chargecode').split(' '),
};
// The GetListTicketing row of a train or bus ticket; a hotel's adds HOTEL_KEYS, a plane's is its own.
const LIST_KEYS = ('Uniq req_type req_date coy nik nama dept coypayee unit nohp gol rpdno docno remark category issue_by ' +
  'issue_date appr_by appr_date appr_remark confirm_by confirm_date xappr xappr_reason xapp_attach create_by create_date ' +
  'edit_by edit_date req_close email noktp nmktp nopassport nmpassport homebase loker processed_by processed_date approved ' +
  'Approver ticketing_url').split(' ');
const HOTEL_KEYS = 'VCode CCode HPrice Date_In Date_Out Tanggungan Head_Approval Head_Approved_By Head_Approved_Date'.split(' ');
const PLANE_KEYS = ('uniq category req_date nik nama rpdno docno tr_date tr_from tr_to approved proceed appr_by appr_date ' +
  'create_by create_date edit_by edit_date Approver req_close Head_Approval Head_Approved_By Head_Approved_Date ' +
  'ticketing_url').split(' ');
const AGREE = {
  AgreedToIssuePlaneTicket: ['PLANE_TICKET', 'TicketReqR'], AgreedToIssueTrainTicket: ['TRAIN_TICKET', 'TrainReqR'],
  AgreedToIssueBusTicket: ['BUS_TICKET', 'BusReqR'], AgreedToIssueAccommodationTicket: ['ACCOMODATION', 'HotelReqR'],
};
const TICKETING_URL = 'https://hr-api.example:8889';

const str = (v) => (v === undefined || v === null ? null : String(v));
const pick = (row, keys) => Object.fromEntries(keys.map((k) => [k, str(row[k])]));

// A small one-page PDF naming the ticket.
function pdf(title) {
  const text = `BT /F1 14 Tf 72 720 Td (${title.replace(/[()\\]/g, '')}) Tj ET`;
  const objs = ['<< /Type /Catalog /Pages 2 0 R >>', '<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
    '<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>',
    `<< /Length ${text.length} >>\nstream\n${text}\nendstream`, '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>'];
  let out = '%PDF-1.4\n';
  const at = objs.map((o, i) => { const pos = out.length; out += `${i + 1} 0 obj\n${o}\nendobj\n`; return pos; });
  const xref = out.length;
  out += `xref\n0 ${objs.length + 1}\n0000000000 65535 f \n${at.map((p) => `${String(p).padStart(10, '0')} 00000 n \n`).join('')}`;
  return Buffer.from(`${out}trailer\n<< /Size ${objs.length + 1} /Root 1 0 R >>\nstartxref\n${xref}\n%%EOF\n`, 'latin1');
}

module.exports = (ctx) => {
  const S = ctx.state;
  function seed() {
    const sd = S.ticketingSeed;
    if (!sd || sd.added) return;
    S.trq.push(...sd.travelRequests.filter((d) => !S.trq.some((x) => x.CODE === d.CODE)));
    sd.added = true;
  }
  const docs = () => { seed(); return [...S.trq, ...S.ticketingSeed.ticketDocuments]; };
  const rows = (d, type) => d[TYPES[type].list] || [];
  const status = (r) => r.approved || 'Hold';
  const sees = (d, r, me) => d.EMPLOYEE_ID === me || d.APPROVER === me || r.Head_Approved_By === me;
  // Every ticket of a type the user may see, with its document.
  const tickets = (type, me) => docs().flatMap((d) => rows(d, type).filter((r) => sees(d, r, me)).map((r) => ({ d, r })));
  const findDoc = (req, docNum) => {
    const d = docs().find((x) => x.CODE === docNum);
    if (!d || !Object.keys(TYPES).flatMap((t) => rows(d, t)).some((r) => sees(d, r, req.username))) {
      throw ctx.fail(404, `Document ${docNum} not found.`);
    }
    return d;
  };

  const common = (d, r) => ({
    req_date: d.REQ_DATE, nik: d.EMPLOYEE_ID, nama: d.EMPLOYEE_NAME, rpdno: d.CODE, docno: d.CODE, approved: status(r),
    appr_by: r.appr_by ?? d.APR_BY, appr_date: r.appr_date ?? d.APR_DATE, create_by: d.CREATE_BY, create_date: d.CREATE_DATE,
    edit_by: r.edit_by ?? d.MODIFY_BY, edit_date: r.edit_date ?? d.MODIFY_DATE, Approver: d.APPROVER, req_close: 'N',
    Head_Approval: r.Head_Approval ?? '0', Head_Approved_By: r.Head_Approved_By, Head_Approved_Date: r.Head_Approved_Date,
    ticketing_url: TICKETING_URL,
  });
  const listRow = {
    PLANE_TICKET: (d, r) => pick({ ...common(d, r), uniq: r.uniq, category: d.REQ_TYPE, tr_date: r.tr_date,
      tr_from: r.tr_from_name ?? r.tr_from, tr_to: r.tr_to_name ?? r.tr_to }, PLANE_KEYS),
    TRAIN_TICKET: (d, r) => pick(routeRow(d, r, 'Train'), LIST_KEYS),
    BUS_TICKET: (d, r) => pick(routeRow(d, r, 'Bus'), LIST_KEYS),
    ACCOMODATION: (d, r) => pick({ ...routeRow(d, r, 'Accommodation'), nohp: r.Phone_Number, VCode: r.Hotel_Code,
      CCode: r.daerah, HPrice: r.Room_Price, Date_In: r.check_in, Date_Out: r.check_out, Tanggungan: r.coypayee },
    [...LIST_KEYS, ...HOTEL_KEYS]),
  };
  const routeRow = (d, r, category) => {
    const e = ctx.emp(d.EMPLOYEE_ID) || {};
    return { ...common(d, r), Uniq: r.uniq, req_type: d.REQ_TYPE, coy: d.CMP_COMPANY, dept: d.ORU_UNIT_NAME,
      coypayee: r.coypayee, unit: d.ORU_UNIT, nohp: r.phone_number, gol: d.GRADE, remark: r.remarks, category,
      issue_by: r.issue_by, issue_date: r.issue_date, appr_remark: r.appr_remark, email: e.EMAIL, homebase: d.HOMEBASE,
      loker: d.LOKER, processed_by: r.processed_by, processed_date: r.processed_date };
  };

  // Counts per ticket type over the tickets the user sees; Persentase = share not yet processed or rejected.
  ctx.hr('GET', '/api/travelrequest', 'GetCountTicketing', (req) => Object.fromEntries(Object.entries(TYPES).map(([type, t]) => {
    const all = tickets(type, req.username).map(({ r }) => status(r));
    const n = (s) => all.filter((x) => x === s).length;
    const open = all.length - n('Processed') - n('Rejected');
    return [t.count, { Total: String(all.length), Persentase: String(all.length ? Math.round((100 * open) / all.length) : 0),
      ...Object.fromEntries(STATUSES.map((s) => [s, String(n(s))])) }];
  })));

  ctx.hr('GET', '/api/travelrequest', 'GetListTicketing', (req) => {
    const q = req.query;
    const type = q.ticket_type;
    if (!TYPES[type]) throw ctx.fail(400, `Unknown ticket type ${q.ticket_type}.`);
    let list = tickets(type, req.username);
    if (ctx.opt(q.filter)) {
      const start = ctx.parseDate(ctx.opt(q.startdocumentdate));
      const end = ctx.parseDate(ctx.opt(q.enddocumentdate));
      if (start && end) {
        end.setDate(end.getDate() + 1);
        list = list.filter(({ d }) => ctx.parseDate(d.REQ_DATE) >= start && ctx.parseDate(d.REQ_DATE) < end);
      }
      const no = ctx.opt(q.documentno);
      if (no) list = list.filter(({ d }) => d.CODE.toUpperCase().includes(no.toUpperCase()));
    }
    const key = { req_date: ({ d }) => d.REQ_DATE, docno: ({ d }) => d.CODE }[ctx.opt(q.sortby)];
    const desc = key ? String(q.order).toUpperCase() === 'DESC' : true;
    const by = key || (({ d, r }) => d.REQ_DATE + d.CODE + String(r.seq ?? r.item_no ?? '').padStart(3, '0'));
    list = [...list].sort((a, b) => (by(a) < by(b) ? -1 : by(a) > by(b) ? 1 : 0) * (desc ? -1 : 1));
    return ctx.page(list.map(({ d, r }) => listRow[type](d, r)), q.page);
  });

  ctx.hr('GET', '/api/travelrequest', 'GetPlaneTicketDetail', (req) => {
    const d = findDoc(req, req.query.doc_num);
    return { TravelRequestPlaneTicketD: rows(d, 'PLANE_TICKET').map((r) => pick(r, ROW_KEYS.TravelRequestPlaneTicket)),
      TravelRequestPlaneTicketR: (d.TravelRequestPlaneTicketR || []).map((r) => pick(r, ROW_KEYS.TravelRequestPlaneTicketR)) };
  });
  for (const [name, type] of [['GetListTravelRequestTrainTicket', 'TRAIN_TICKET'], ['GetListTravelRequestBusTicket', 'BUS_TICKET'],
    ['GetListTravelRequestAccomodation', 'ACCOMODATION']]) {
    ctx.hr('GET', '/api/travelrequest', name, (req) =>
      rows(findDoc(req, req.query.doc_num), type).map((r) => pick(r, ROW_KEYS[TYPES[type].list])));
  }

  // The approver's decision on the held tickets of a document the travel desk took without a travel request
  // (PUT /api/approval, Type Approval, DOC_TYPE PLANE_TICKET / TRAIN_TICKET / BUS_TICKET / ACCOMODATION), made by
  // routes/approval.js through these types; a travel request's tickets follow its own decision there.
  const LABEL = { PLANE_TICKET: 'Plane ticket', TRAIN_TICKET: 'Train ticket', BUS_TICKET: 'Bus ticket', ACCOMODATION: 'Accommodation' };
  for (const type of Object.keys(TYPES)) {
    ctx.approvalTypes[type] = {
      docs: () => docs().filter((d) => !d.CODE.includes('TRQ') && rows(d, type).length), num: (d) => d.CODE, date: (d) => d.REQ_DATE,
      status: (d) => (rows(d, type).some((r) => status(r) === 'Hold') ? 'H' : rows(d, type).every((r) => status(r) === 'Rejected') ? 'R' : 'A'),
      decide: (d, s, desc, approver) => rows(d, type).filter((r) => status(r) === 'Hold').forEach((r) => Object.assign(r,
        { approved: s === 'A' ? 'Approved' : 'Rejected', appr_by: approver, appr_date: ctx.iso(), appr_remark: desc })),
      // The requester's notification (TICKETING_*: MESSAGE with {data}, DATA req_date, docno, nik, nama).
      note: (d, s, desc, approver) => ctx.notify(d.EMPLOYEE_ID, { DOC_NUM: d.CODE, DOC_TYPE: `TICKETING_${type}`,
        TITLE: `${LABEL[type].toUpperCase()} REQUEST ${s === 'A' ? 'APPROVED' : 'REJECTED'}`,
        MESSAGE: `Your ${LABEL[type].toLowerCase()} request has been ${s === 'A' ? 'approved' : 'rejected'} by ` +
          `${ctx.emp(approver)?.FULLNAME ?? approver}.${type === 'BUS_TICKET' ? ' ' : '{data}'}${desc ? `Note: ${desc}` : ''}`,
        DATA: { req_date: d.REQ_DATE, docno: d.CODE, nik: d.EMPLOYEE_ID, nama: d.EMPLOYEE_NAME } }),
    };
  }

  // The head approver approves an issue that needs it.
  for (const [name, type] of [['HeadApprovePlaneTicket', 'PLANE_TICKET'], ['HeadApproveAccomodation', 'ACCOMODATION']]) {
    ctx.hr('PUT', '/api/travelrequest/*', name, (req) => {
      const d = findDoc(req, req.suffix);
      const mine = rows(d, type).filter((r) => status(r) === 'Need Head Approval' && r.Head_Approved_By === req.username &&
        d.EMPLOYEE_ID !== req.username);
      if (!mine.length) throw ctx.fail(400, `There is nothing of ${d.CODE} waiting for your approval.`);
      for (const r of mine) Object.assign(r, { approved: 'Approved', Head_Approved_Date: ctx.iso() });
      return { SuccessMessage: 'OK' };
    });
  }

  // The requester agrees to the issued tickets they ticked; their requests become "Agreed".
  for (const [name, [type, key]] of Object.entries(AGREE)) {
    ctx.hr('PUT', '/api/travelrequest/*', name, (req) => {
      const d = findDoc(req, req.suffix);
      if (d.EMPLOYEE_ID !== req.username) throw ctx.fail(403, 'Only the requester can agree to the issued tickets.');
      const picked = (Array.isArray(req.body[key]) ? req.body[key] : []).filter((x) => String(x.is_agreed) === '1');
      if (!picked.length) throw ctx.fail(400, 'No ticket is chosen.');
      const plane = type === 'PLANE_TICKET';
      const issued = plane ? (d.TravelRequestPlaneTicketR || []) : rows(d, type);
      const requested = (x) => (plane ? rows(d, type).filter((r) => String(r.seq) === String(x.Seq)) : [x]);
      const now = ctx.iso();
      const chosen = picked.map((p) => {
        const x = issued.find((i) => String(i.uniq) === String(p.uniq));
        if (!x || !requested(x).some((r) => status(r) === 'Issued')) throw ctx.fail(400, `Ticket ${p.uniq} is not issued to you.`);
        return x;
      });
      for (const x of chosen) {
        if (plane) Object.assign(x, { tr_select: 'true', Agreed_By: req.username, Agreed_Date: now });
        else if (type === 'ACCOMODATION') Object.assign(x, { Agreed: 'true', Agreed_By: req.username, Agreed_Date: now });
        else Object.assign(x, { agreed: 'true', agreed_by: req.username, agreed_date: now });
        for (const r of requested(x)) r.approved = 'Agreed';
      }
      return { SuccessMessage: 'OK' };
    });
  }

  // The issued ticket files: ~/UploadedFiles/<Type>/<docno>/<file> of the stored tickets, "~" being ticketing_url.
  ctx.hr('GET', '/uploadedfiles/*', null, (req) => {
    const want = `~/UploadedFiles/${req.suffix}`;
    for (const d of docs()) {
      const files = [...(d.TravelRequestPlaneTicketR || []).map((r) => [r.tr_ticket, r]),
        ...['TRAIN_TICKET', 'BUS_TICKET'].flatMap((t) => rows(d, t).map((r) => [r.file_path && r.file_path + r.file_name, r])),
        ...rows(d, 'ACCOMODATION').map((r) => [r.File_Path && r.File_Path + r.File_Name, r])];
      const f = files.find(([path]) => path === want);
      if (f && sees(d, f[1], req.username)) return ctx.file(pdf(`${d.CODE} ${want.split('/').pop()}`), 'application/pdf');
    }
    throw ctx.fail(404, 'File not found.');
  });
};
