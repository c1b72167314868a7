'use strict';
// GET /api/unattendanceplanning, Type LeaveStockPlanning.
// Computed from the employee's yearly stock (data/employee.json LEAVE_*) and the leave documents
// in state.upl (rows shaped as GetUnattendancePlanning rows; owned by the unattendance module,
// absent until that module adds it). Only LV00 and UN28 count; APPROVE "A" = taken,
// ""/null/" "/"H" = planned, "R" = ignored. Days: FULL_DAY "T" → INSTANCE, "F" → INSTANCE / 8.
const COUNTED = ['LV00', 'UN28'];

const num = (v) => parseFloat(String(v ?? '0').replace(',', '.')) || 0;
const text = (n) => String(Math.round(n * 100) / 100); // 2 → "2", 1.5 → "1.5"

function leaveStock(ctx, username) {
  const e = ctx.emp(username);
  let taken = 0;
  let planned = 0;
  for (const d of Object.values(ctx.state.upl || [])) {
    if (d.PIB_EMP !== username || !COUNTED.includes(d.UNATTEND_TYPE)) continue;
    const days = d.FULL_DAY === 'F' ? num(d.INSTANCE) / 8 : num(d.INSTANCE);
    const status = String(d.APPROVE ?? '').trim();
    if (status === 'A') taken += days;
    else if (status === '' || status === 'H') planned += days;
  }
  const definitive = num(e.LEAVE_STOCK) - taken;
  const remainingAppreciation = num(e.LEAVE_REMAINING_APPRECIATION);
  return {
    Definitive: String(Math.floor(definitive)), // integer string: the history screen does toInt()
    Appreciation: text(num(e.LEAVE_APPRECIATION)),
    RemainingAppreciation: text(remainingAppreciation),
    LeavePlanned: text(planned),
    TotalLeaveAvailable: text(definitive + remainingAppreciation - planned),
    TOTAL_UNREAD: String(ctx.unreadCount(username)),
    PMTELP: e.PMTELP ?? null,
  };
}

module.exports = (ctx) => {
  ctx.leaveStock = (username) => leaveStock(ctx, username); // for other modules (e.g. create checks)
  ctx.hr('GET', '/api/unattendanceplanning', 'LeaveStockPlanning', (req) => ctx.leaveStock(req.username));
};
