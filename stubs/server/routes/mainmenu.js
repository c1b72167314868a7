'use strict';
// GET /api/notification, Types GetListNotice (the login notice, LoginActivity) and GetMenuNotice (the
// notice shown before a menu opens, HRSystemFragment). Both answer the caller's first
// notice of that kind from state.notices (data/mainmenu.json: KIND "LOGIN" or "MENU", USERNAME empty
// = everyone), or {} when there is none.
const FIELDS = ['ID', 'TCODE', 'TYPE', 'TITLE', 'MESSAGE', 'IS_BLOCK'];

module.exports = (ctx) => {
  const notice = (kind) => (req) => {
    const n = ctx.state.notices.find((x) => x.KIND === kind && (!x.USERNAME || x.USERNAME === req.username));
    return n ? Object.fromEntries(FIELDS.map((f) => [f, n[f]])) : {};
  };
  ctx.hr('GET', '/api/notification', 'GetListNotice', notice('LOGIN'));
  ctx.hr('GET', '/api/notification', 'GetMenuNotice', notice('MENU'));
};
