'use strict';
// notify-bot.example. Headers Username/Token/Device; answers {success, message}.
// Messages are state.botMessages (added by ctx.notify); registered users state.botUsers.

module.exports = (ctx) => {
  // User/set (HR_NOTIF_Usercheck, INFERRED: POSTed by the login screen right after Login, the FCM token under `token`).
  // Registers the token user with the bot; a Username header naming someone else is refused.
  ctx.bot('POST', '/api/User/set', (req) => {
    const claimed = ctx.opt(req.headers['username']);
    if (claimed && claimed !== req.username) return { success: false, message: 'Username does not match the session.' };
    const b = req.body || {};
    ctx.state.botUsers[req.username] = {
      FCM: ctx.opt(b.token), DEVICE: req.device, SYNCED_AT: ctx.iso(),
    };
    return { success: true, message: 'User synchronised.' };
  });
};
