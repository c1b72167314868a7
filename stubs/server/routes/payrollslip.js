'use strict';
// /api/payrollslip (INFERRED: PayrollSlipActivity was rebuilt from its listeners).
// Slips: state.payrollslip[username] = {DEFAULT_PASSWORD, SLIPS[{ID "yyyy-MM", TEXT, BASIC_SALARY, ALLOWANCE,
// OVERTIME, DEDUCTION, TAX}]} (data/payrollslip.json). Tax years are the years of the slips; a tax form sums
// that year's slips. The document password is the employee's DOC_PASSWORD (data/employee.json).
// The last generated document per user: state.payrollslipDocs[username] = {FILE_NAME, PDF (base64)}.
// No WCS route: nothing in the app calls WCS_PAYROLL_SLIP.
const crypto = require('crypto');

// A one-page PDF with the given text lines. With a password, the line
// %HR-DOC-PASSWORD-SHA256:<hex> follows the header (the PDFView stand-in checks the password against it).
function pdf(lines, password) {
  const esc = (s) => String(s).replace(/[\\()]/g, (c) => `\\${c}`);
  const text = `BT /F1 12 Tf 16 TL 50 800 Td\n${lines.map((l) => `(${esc(l)}) '`).join('\n')}\nET`;
  const objects = [
    '<< /Type /Catalog /Pages 2 0 R >>',
    '<< /Type /Pages /Kids [3 0 R] /Count 1 >>',
    '<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>',
    `<< /Length ${Buffer.byteLength(text, 'latin1')} >>\nstream\n${text}\nendstream`,
    '<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>',
  ];
  let out = '%PDF-1.4\n';
  if (password != null) out += `%HR-DOC-PASSWORD-SHA256:${crypto.createHash('sha256').update(password, 'utf8').digest('hex')}\n`;
  const offsets = objects.map((o, i) => {
    const at = Buffer.byteLength(out, 'latin1');
    out += `${i + 1} 0 obj\n${o}\nendobj\n`;
    return at;
  });
  const xref = Buffer.byteLength(out, 'latin1');
  out += `xref\n0 ${objects.length + 1}\n0000000000 65535 f \n${offsets.map((o) => `${String(o).padStart(10, '0')} 00000 n \n`).join('')}`;
  out += `trailer\n<< /Size ${objects.length + 1} /Root 1 0 R >>\nstartxref\n${xref}\n%%EOF\n`;
  return Buffer.from(out, 'latin1');
}

const money = (n) => `Rp ${Math.round(n).toLocaleString('en-US')}`;
const net = (s) => s.BASIC_SALARY + s.ALLOWANCE + s.OVERTIME - s.DEDUCTION - s.TAX;

module.exports = (ctx) => {
  const { state, fail } = ctx;
  const slipsOf = (username) => (state.payrollslip[username] || { SLIPS: [] }).SLIPS;
  const years = (username) => [...new Set(slipsOf(username).map((s) => s.ID.slice(0, 4)))].sort().reverse();
  const sendPassword = (user, title, header, password) => ctx.notify(user.USERNAME, {
    DOC_TYPE: 'PAYROLL_SLIP', TITLE: title,
    MESSAGE: `${header} <b>${password}</b> Use it to open your payroll slip and tax form documents.`,
  });
  const keep = (user, fileName, lines) => {
    state.payrollslipDocs[user.USERNAME] = { FILE_NAME: fileName, PDF: pdf(lines, user.DOC_PASSWORD).toString('base64') };
    return fileName;
  };
  const header = (user, title, period) => [title, '', `Employee   : ${user.USERNAME} - ${user.FULLNAME}`, `Period     : ${period}`, ''];

  ctx.hr('GET', '/api/payrollslip', 'GetListPayrollSlipDetail', ({ username }) =>
    slipsOf(username).map((s) => ({ ID: s.ID, TEXT: s.TEXT })));

  ctx.hr('GET', '/api/payrollslip', 'GetListTaxFormDetail', ({ username }) =>
    years(username).map((y) => ({ ID: y, TEXT: `Tax Year ${y}` })));

  ctx.hr('POST', '/api/payrollslip', 'ValidateResendPayrollSlip', ({ user, body }) => {
    if (ctx.opt(body.password) === null) throw fail(400, 'Please fill in your password.');
    if (body.password !== user.DOC_PASSWORD) throw fail(400, 'The password is incorrect.');
    return { SuccessMessage: 'OK' };
  });

  ctx.hr('POST', '/api/payrollslip', 'GeneratePDFPayrollSlip', ({ user, body }) => {
    const s = slipsOf(user.USERNAME).find((x) => x.ID === ctx.opt(body.ID));
    if (!s) throw fail(400, 'Please select list slip.');
    const fileName = keep(user, `${user.USERNAME}_Payroll_Slip_${s.ID}.pdf`, [
      ...header(user, 'PAYROLL SLIP', s.TEXT),
      `Basic Salary : ${money(s.BASIC_SALARY)}`, `Allowance    : ${money(s.ALLOWANCE)}`, `Overtime     : ${money(s.OVERTIME)}`,
      `Deduction    : ${money(s.DEDUCTION)}`, `Income Tax   : ${money(s.TAX)}`, '', `Net Pay      : ${money(net(s))}`]);
    return { SuccessMessage: `Payroll slip ${s.TEXT} has been generated.`, FileName: fileName };
  });

  ctx.hr('POST', '/api/payrollslip', 'GeneratePDFTaxForm', ({ user, body }) => {
    const year = ctx.opt(body.ID);
    const slips = slipsOf(user.USERNAME).filter((x) => x.ID.slice(0, 4) === year);
    if (!slips.length) throw fail(400, 'Please select tax form.');
    const sum = (k) => slips.reduce((t, s) => t + s[k], 0);
    const gross = sum('BASIC_SALARY') + sum('ALLOWANCE') + sum('OVERTIME');
    const fileName = keep(user, `${user.USERNAME}_Tax_Form_${year}.pdf`, [
      ...header(user, 'TAX FORM', `Tax Year ${year} (${slips.length} month(s))`),
      `Gross Income    : ${money(gross)}`, `Deductions      : ${money(sum('DEDUCTION'))}`,
      `Income Tax Paid : ${money(sum('TAX'))}`, '', `Net Income      : ${money(gross - sum('DEDUCTION') - sum('TAX'))}`]);
    return { SuccessMessage: `Tax form ${year} has been generated.`, FileName: fileName };
  });

  // The document generated last (payroll slip or tax form).
  ctx.hr('GET', '/api/payrollslip', 'DownloadPDFPayrollSlip', ({ username }) => {
    const doc = state.payrollslipDocs[username];
    if (!doc) throw fail(404, 'No document has been generated.');
    return ctx.file(Buffer.from(doc.PDF, 'base64'), 'application/pdf');
  });

  ctx.hr('GET', '/api/payrollslip', 'DownloadChangePasswordGuide', () => ctx.file(pdf([
    'HOW TO CHANGE YOUR PAYROLL SLIP PASSWORD', '',
    '1. Open Payroll Slip or Tax Form.', '2. Type your current password in Old Password.',
    '3. Type the new password in New Password and again in Password Confirmation.', '4. Tap CHANGE PASSWORD and confirm.', '',
    'Forgot it? Tap RESET PASSWORD: the default password is sent to your notification inbox.']), 'application/pdf'));

  ctx.hr('PUT', '/api/payrollslip', 'ChangePayrollSlipPassword', ({ user, body }) => {
    if (body.old_password !== user.DOC_PASSWORD) throw fail(400, 'The old password is incorrect.');
    if (ctx.opt(body.new_password) === null) throw fail(400, 'The new password must not be empty.');
    user.DOC_PASSWORD = body.new_password;
    return { SuccessMessage: 'Your payroll slip password has been changed.' };
  });

  ctx.hr('PUT', '/api/payrollslip', 'ResetPayrollSlipPassword', ({ user }) => {
    user.DOC_PASSWORD = state.payrollslip[user.USERNAME].DEFAULT_PASSWORD;
    sendPassword(user, 'Payroll Slip Password Reset', 'Your payroll slip password has been reset. Your password is', user.DOC_PASSWORD);
    return { SuccessMessage: 'Your payroll slip password has been reset to the default password. It has been sent to your notification inbox.' };
  });

  ctx.hr('POST', '/api/payrollslip', 'SendNotifDefaultPass', ({ user }) => {
    sendPassword(user, 'Payroll Slip Default Password', 'Your default payroll slip password is', state.payrollslip[user.USERNAME].DEFAULT_PASSWORD);
    return { SuccessMessage: 'The default password has been sent to your notification inbox.' };
  });
};
