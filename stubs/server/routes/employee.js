'use strict';
// /api/employee: version check, login/logout, session refresh, profile, password.
// Employees: state.employees[username] (data/employee.json); sessions: state.sessions[token].
const ROLE_FLAGS = ['BT05_ESS', 'TP03_ESS', 'TP12_ESS', 'TT28_ESS', 'TMA14_ESS'];

module.exports = (ctx) => {
  const { state, fail } = ctx;
  const role = (e) => Object.fromEntries(ROLE_FLAGS.map((f) => [f, e.ROLE && e.ROLE[f] === true]));
  const byUsername = (body) => {
    const e = ctx.emp(ctx.opt(body.username));
    if (!e) throw fail(400, 'User not found.');
    return e;
  };

  // Splash version check: no headers. /__test/set {"version":{...}} changes it.
  ctx.hr('GET', '/api/employee/versionmobile', null, () => ({ ...state.version }), { auth: false });
  // LINK_DOWNLOAD target: any file will do for the app's download + installer step.
  ctx.hr('GET', '/download/HRSystem.apk', null,
    () => ctx.file(Buffer.from('PK\u0003\u0004 replacement apk placeholder\n'), 'application/vnd.android.package-archive'),
    { auth: false });

  // Login (LoginActivity): {username, password, token (FCM)} → token + the Users prefs fields.
  ctx.hr('POST', '/api/employee', 'Login', (req) => {
    const b = req.body || {};
    const password = ctx.opt(b.password);
    const e = ctx.emp(ctx.opt(b.username));
    if (!e || password === null || e.PASSWORD !== password) throw fail(400, 'Invalid username or password.');
    const token = ctx.newToken();
    const now = ctx.iso();
    state.sessions[token] = { USERNAME: e.USERNAME, DEVICE: req.device, FCM: ctx.opt(b.token),
      CREATED_AT: now, LAST_SEEN: now };
    Object.assign(e, { LAST_LOGIN: now, LAST_DEVICE: req.device });
    const user = { Token: token, Username: e.USERNAME, Fullname: e.FULLNAME, Role: role(e) };
    return { SuccessMessage: 'OK', BOOL: true, ...user, DATA: { ...user, EMAIL: e.EMAIL, AD: e.AD } };
  }, { auth: false });

  ctx.hr('POST', '/api/employee', 'Logout', (req) => {
    delete state.sessions[req.token];
    return { BOOL: true };
  });

  // Splash session refresh: "OK" exactly; an unknown/expired token gets the core's 401.
  ctx.hr('PUT', '/api/employee', 'UpdateLoginTimeWhenOpenTheApplication', (req) => {
    const now = ctx.iso();
    req.session.LAST_SEEN = now;
    Object.assign(req.user, { LAST_LOGIN: now, LAST_DEVICE: req.device });
    return { SuccessMessage: 'OK' };
  });

  // Profile (ProfileActivity): a JSON array, element 0 used.
  ctx.hr('GET', '/api/employee', 'GetEmpData', ({ user: e }) => [{
    EMPLOYEE_ID: e.USERNAME, EMPLOYEE_NAME: e.FULLNAME, SDESC: e.SDESC, PAY_AREA: e.PAY_AREA,
    EMAIL: e.EMAIL, PMTELP: e.PMTELP, ACCEPT_WA_NOTIF: e.ACCEPT_WA_NOTIF,
  }]);

  ctx.hr('PUT', '/api/employee', 'UpdatePMTelpEmployee', ({ user, body }) => {
    const tel = String(ctx.opt(body.PMTELP) ?? '').trim();
    if (!/^\d{6,15}$/.test(tel)) throw fail(400, 'Phone number must be 6 to 15 digits.');
    user.PMTELP = tel;
    return { SuccessMessage: 'Phone number has been updated.' };
  });

  ctx.hr('PUT', '/api/employee', 'UpdateAcceptWaNotif', ({ user, body }) => {
    if (body.ACCEPT_WA_NOTIF !== 'Y' && body.ACCEPT_WA_NOTIF !== 'N') throw fail(400, 'ACCEPT_WA_NOTIF must be "Y" or "N".');
    user.ACCEPT_WA_NOTIF = body.ACCEPT_WA_NOTIF;
    return { SuccessMessage: 'WhatsApp notification setting has been updated.' };
  });

  // ChangePasswordActivity: only the Type header is sent (no Token), username in the body.
  ctx.hr('POST', '/api/employee', 'AccountType', ({ body }) => ({ AD: byUsername(body).AD === true }), { auth: false });

  ctx.hr('POST', '/api/employee', 'ChangePasswordNonAd', ({ body }) => {
    const e = byUsername(body);
    if (e.AD) throw fail(400, 'This account is managed by Active Directory; change the password there.');
    if (body.oldPass !== e.PASSWORD) throw fail(400, 'The old password is incorrect.');
    if (!ctx.opt(body.newPass)) throw fail(400, 'The new password must not be empty.');
    e.PASSWORD = body.newPass;
    return { SuccessMessage: 'Password has been changed.' };
  }, { auth: false });
};
