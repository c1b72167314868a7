'use strict';
// /api/benefittransaction: benefit claims ("BEN").
//
// state.ben holds one object per claim:
//   { DOC_NUM, DOC_DATE (ISO), STATUS "Requested" | "Hold" | "Approved" | "Rejected", STATUS_DESC,
//     APR_DATE (ISO or null), APR_BY (approver's name or null), APPROVER (approver's username, from
//     the employee data), EMPLOYEE_ID, EMPLOYEE_NAME, PIB_CMP_COMPANY, CREATE_BY, CREATE_DATE,
//     MODIFY_BY, MODIFY_DATE, LINES: [detail rows as GetListBenefitTransactionDetail returns them] }
// The app reads the status as APR: "" Requested, "H" Hold, "A" Approved, "R" Rejected (ctx.benApr).
// Master data: state.benCurrency (with RATE to IDR), state.benDiagnose, state.benType.

const DETAIL_KEYS = ('RN BTX_TXN_DESC TXN_DATES TPE_NAME TXN_DATE ACCEPT_BY AMOUNT TXB_DESC TXB_DR_RS PIB_EMP# ' +
  'PIB_CMP_COMPANY BTX_SUB_TXN BTX_TXN_CODE HPT_CODE CREATE_BY CREATE_DATE MODIFY_BY MODIFY_DATE BTX_CMP_COMPANY ' +
  'PAYROLL_ITEM APPROVED APP_BY APP_DATE PAID TXN_AMOUNT PROCODE VM VY SAL_STAT CLAIM CUR_CLAIM CUR_LOCAL RATES ' +
  'PTX_AM PPL_AM RELATION_CODE DOC_NUMBER APPROVED_BY APPROVED_DATE COST_CENTER FORCE_TXN PRO_ID ASS CTC_SEQ ' +
  'TXN_CLAIM PAR_AREA PSA_SUBAREA VIA RVK_CODE RVK_ACC_NM RVK_CODE_BANK RVK_NO_REK TXB_GRADE TXB_UNIT').split(' ');
const APR = { Requested: '', Hold: 'H', Approved: 'A', Rejected: 'R' };
const FILTER = { request: ['Requested', 'Hold'], approve: ['Approved'], reject: ['Rejected'] };
const SORT = { DOC_NUM: (d) => d.DOC_NUM, DOC_DATE: (d) => d.DOC_DATE, APR: (d) => APR[d.STATUS] ?? '' };

const num = (v) => Number(String(v ?? '0').replace(/[^0-9.-]/g, '')) || 0;
const int = (v) => String(Math.round(num(v)));
const rupiah = (n) => 'Rp' + String(Math.max(0, Math.round(n))).replace(/\B(?=(\d{3})+(?!\d))/g, '.');

module.exports = (ctx) => {
  const S = ctx.state;
  const apr = (doc) => APR[doc.STATUS] ?? '';
  ctx.benApr = apr;
  const type = (sub, code) => S.benType.find((t) => t.SUB_TXN === sub && t.TXN_CODE === code);
  const rate = (cur) => num((S.benCurrency.find((c) => c.CURRENCY === cur) || {}).RATE || 1);
  const total = (doc) => doc.LINES.reduce((s, l) => s + num(l.AMOUNT), 0);
  const listRow = (d) => ({
    DOC_NUM: d.DOC_NUM, DOC_DATE: d.DOC_DATE, APR: apr(d), APR_DATE: d.APR_DATE ?? null, APR_BY: d.APR_BY ?? null,
    EMPLOYEE_ID: d.EMPLOYEE_ID, EMPLOYEE_NAME: d.EMPLOYEE_NAME, PIB_CMP_COMPANY: d.PIB_CMP_COMPANY,
    CREATE_BY: d.CREATE_BY, CREATE_DATE: d.CREATE_DATE, MODIFY_BY: d.MODIFY_BY, MODIFY_DATE: d.MODIFY_DATE,
    ITEM_DETAIL: String(d.LINES.length), TOTAL_CLAIM: String(total(d)),
  });
  const findDoc = (req, docNum, approverToo) => {
    const doc = S.ben.find((d) => d.DOC_NUM === docNum &&
      (d.EMPLOYEE_ID === req.username || (approverToo && d.APPROVER === req.username)));
    if (!doc) throw ctx.fail(404, `Benefit transaction ${docNum} not found.`);
    return doc;
  };
  // A detail row from a line the app sends (create / update body).
  const line = (req, doc, l, rn, old = {}) => {
    const now = ctx.iso();
    const date = ctx.parseDate(l.TXN_DATE);
    if (!date) throw ctx.fail(400, 'Transaction date is not valid.');
    if (!type(l.BTX_SUB_TXN, l.BTX_TXN_CODE)) throw ctx.fail(400, `Unknown transaction ${l.BTX_TXN_CODE}.`);
    const family = (req.user.FAMILY || []).find((f) => f.NAME === l.ACCEPT_BY);
    const row = Object.fromEntries(DETAIL_KEYS.map((k) => [k, old[k] ?? null]));
    return Object.assign(row, {
      RN: String(rn), BTX_TXN_DESC: l.BTX_TXN_DESC, TXN_DATES: ctx.ymd(date), TPE_NAME: l.TPE_NAME, TXN_DATE: ctx.iso(date),
      ACCEPT_BY: l.ACCEPT_BY, AMOUNT: int(l.AMOUNT), TXB_DESC: l.TXB_DESC ?? '', TXB_DR_RS: l.TXB_DR_RS ?? '',
      'PIB_EMP#': doc.EMPLOYEE_ID, PIB_CMP_COMPANY: doc.PIB_CMP_COMPANY, BTX_SUB_TXN: l.BTX_SUB_TXN,
      BTX_TXN_CODE: l.BTX_TXN_CODE, BTX_CMP_COMPANY: doc.PIB_CMP_COMPANY, CREATE_BY: old.CREATE_BY ?? req.username,
      CREATE_DATE: old.CREATE_DATE ?? now, MODIFY_BY: req.username, MODIFY_DATE: now, TXN_AMOUNT: int(l.TXN_AMOUNT),
      CLAIM: int(l.CLAIM), CUR_CLAIM: l.CUR_CLAIM, CUR_LOCAL: l.CUR_LOCAL, RATES: String(rate(l.CUR_CLAIM) / rate(l.CUR_LOCAL)),
      RELATION_CODE: family ? family.REL : null, DOC_NUMBER: doc.DOC_NUM, ASS: l.ASS,
    });
  };

  // Stored lines of my claims that count against a type's limit: same type, inside the type's period
  // ending with the transaction date, claim not rejected, not the claim being edited (its lines are in sumAmount).
  const usedLines = (req, t, txnDate, docNum) => {
    const n = Math.max(1, parseInt(t.PERIOD, 10) || 1);
    const from = t.PERIOD_TYPE === 'MONTH'
      ? new Date(txnDate.getFullYear(), txnDate.getMonth() - n + 1, 1) : new Date(txnDate.getFullYear() - n + 1, 0, 1);
    const to = t.PERIOD_TYPE === 'MONTH'
      ? new Date(txnDate.getFullYear(), txnDate.getMonth() + 1, 1) : new Date(txnDate.getFullYear() + 1, 0, 1);
    return S.ben.filter((d) => d.EMPLOYEE_ID === req.username && d.STATUS !== 'Rejected' && d.DOC_NUM !== docNum)
      .flatMap((d) => d.LINES).filter((l) => {
        const day = ctx.parseDate(l.TXN_DATE);
        return l.BTX_SUB_TXN === t.SUB_TXN && l.BTX_TXN_CODE === t.TXN_CODE && day >= from && day < to;
      });
  };
  const checkArgs = (req) => {
    const q = req.query;
    const t = type(q.subTxn, q.txnCode);
    if (!t) throw ctx.fail(400, 'Transaction type is required.');
    const date = ctx.parseDate(q.transactionDate);
    if (!date) throw ctx.fail(400, 'Transaction date is required.');
    const used = usedLines(req, t, date, ctx.opt(q.docNum));
    return { q, t, used, spent: used.reduce((s, l) => s + num(l.AMOUNT), 0) + num(q.sumAmount) };
  };

  ctx.hr('GET', '/api/benefittransaction', 'GetCurrency', () => S.benCurrency.map(({ CURRENCY, CUR_DESC }) => ({ CURRENCY, CUR_DESC })));
  ctx.hr('GET', '/api/benefittransaction', 'GetDiagnose', () => S.benDiagnose);
  ctx.hr('GET', '/api/benefittransaction', 'GetTransactionType', () => S.benType);
  ctx.hr('GET', '/api/benefittransaction', 'GetListOfFamily', (req) =>
    (req.user.FAMILY || []).map(({ NAME, REL }) => ({ NAME, REL })));

  ctx.hr('GET', '/api/benefittransaction', 'GetListBenefitTransaction', (req) => {
    const q = req.query;
    let docs = S.ben.filter((d) => d.EMPLOYEE_ID === req.username);
    if (ctx.opt(q.filter)) {
      const start = ctx.parseDate(ctx.opt(q.startdocumentdate));
      const end = ctx.parseDate(ctx.opt(q.enddocumentdate));
      if (start && end) {
        end.setDate(end.getDate() + 1);
        docs = docs.filter((d) => ctx.parseDate(d.DOC_DATE) >= start && ctx.parseDate(d.DOC_DATE) < end);
      }
      const status = FILTER[ctx.opt(q.status)];
      if (status) docs = docs.filter((d) => status.includes(d.STATUS));
      const no = ctx.opt(q.documentno);
      if (no) docs = docs.filter((d) => d.DOC_NUM.toUpperCase().includes(no.toUpperCase()));
    }
    const key = SORT[ctx.opt(q.sortby)];
    const desc = key ? String(q.order).toUpperCase() === 'DESC' : true;
    const by = key || ((d) => d.CREATE_DATE + d.DOC_NUM);
    docs = [...docs].sort((a, b) => (by(a) < by(b) ? -1 : by(a) > by(b) ? 1 : 0) * (desc ? -1 : 1));
    return ctx.page(docs.map(listRow), q.page);
  });

  ctx.hr('GET', '/api/benefittransaction', 'GetListBenefitTransactionDetail', (req) =>
    findDoc(req, req.query.doc_number_ben, true).LINES.map((l) => ({ ...l, IS_CHANGED: '0' })));

  // Remaining plafond of a money-per-period type: "Rp1.234.567".
  ctx.hr('GET', '/api/benefittransaction', 'CheckRemainingPlafont', (req) => {
    const { t, spent } = checkArgs(req);
    return { Data: t.MAX_TYPE === 'MONEY' ? rupiah(num(t.PLAFON_AMOUNT) - spent) : 'OK' };
  });

  // The claim in local currency, refused ({bool:"F", message}) when it passes the type's limit.
  ctx.hr('GET', '/api/benefittransaction', 'CheckClaimAndValidation', (req) => {
    const { q, t, used, spent } = checkArgs(req);
    const converted = Math.round(num(q.claim) * rate(q.claimCurrency) / rate(q.claimLocalCurrency));
    const plafon = num(t.PLAFON_AMOUNT);
    const refuse = (message) => ctx.reply(400, { bool: 'F', message });
    if (t.MAX_TYPE === 'MONEY' && spent + converted > plafon) {
      return refuse(`The claim exceeds the remaining plafon amount (${rupiah(plafon - spent)}).`);
    }
    if (t.MAX_TYPE === 'TIMES') {
      if (used.length >= num(t.MAX_TXN)) return refuse(`${t.TXN_DESC} can only be claimed ${t.MAX_TXN} time(s) per ${t.PERIOD} ${t.PERIOD_TYPE}.`);
      if (converted > plafon) return refuse(`The claim exceeds the plafon amount (${rupiah(plafon)}).`);
    }
    return { bool: 'T', convertedClaim: String(converted) };
  });

  ctx.hr('POST', '/api/benefittransaction', 'CreateBenefitTransaction', (req) => {
    const lines = Array.isArray(req.body) ? req.body : [];
    if (!lines.length) throw ctx.fail(400, 'No data will be save.');
    const now = ctx.iso();
    const u = req.user;
    const doc = {
      DOC_NUM: ctx.nextDocNum('BEN', (no) => S.ben.some((d) => d.DOC_NUM === no)), DOC_DATE: now, STATUS: 'Requested',
      STATUS_DESC: null, APR_DATE: null, APR_BY: null, APPROVER: u.APPROVER || null, EMPLOYEE_ID: u.USERNAME,
      EMPLOYEE_NAME: u.FULLNAME, PIB_CMP_COMPANY: u.CMP_COMPANY, CREATE_BY: u.USERNAME, CREATE_DATE: now,
      MODIFY_BY: u.USERNAME, MODIFY_DATE: now, LINES: [],
    };
    doc.LINES = lines.map((l, i) => line(req, doc, l, i + 1));
    S.ben.push(doc);
    return { SuccessMessage: `Benefit transaction ${doc.DOC_NUM} has been saved.` };
  });

  ctx.hr('PUT', '/api/benefittransaction/*', 'UpdateBenefitTransaction', (req) => {
    const doc = findDoc(req, req.suffix, false);
    if (!['Requested', 'Hold'].includes(doc.STATUS)) {
      throw ctx.fail(400, `Benefit transaction ${doc.DOC_NUM} has been ${doc.STATUS.toLowerCase()} and cannot be changed.`);
    }
    const lines = doc.LINES.map((l) => ({ ...l }));
    let next = Math.max(0, ...lines.map((l) => num(l.RN))) + 1;
    for (const l of Array.isArray(req.body) ? req.body : []) {
      const i = lines.findIndex((o) => o.RN === String(l.RN));
      if (l.IS_CHANGED === '1') lines.push(line(req, doc, l, next++));
      else if (l.IS_CHANGED === '2' && i >= 0) lines[i] = line(req, doc, l, lines[i].RN, lines[i]);
      else if (l.IS_CHANGED === '3' && i >= 0) lines.splice(i, 1);
    }
    if (!lines.length) throw ctx.fail(400, 'Cannot delete all benefit details.');
    doc.LINES = lines;
    doc.MODIFY_BY = req.username;
    doc.MODIFY_DATE = ctx.iso();
    return { SuccessMessage: `Benefit transaction ${doc.DOC_NUM} has been updated.` };
  });
};
