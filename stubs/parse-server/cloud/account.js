// Account area: the welcome e-mail (NUserProfileActivity.sendWelcomeEmailCloud, called by the welcome slider's
// "proceed without" and at the end of the owner's profile creation). Recorded in EmailLog like every mail here.
'use strict';
const c = require('./common');

const WELCOME_SUBJECT = 'Welcome to RalmeRia!';

// sendWelcomeEmail {userInfoId}: mails the welcome message to the account of the caller's own UserInfo, once.
Parse.Cloud.define('sendWelcomeEmail', async (request) => {
  const { userInfoId } = request.params;
  if (!userInfoId) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'userInfoId is required');
  const info = await c.userInfoOf(request);
  if (info.id !== userInfoId) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'not your profile');
  const to = request.user.get('email') || request.user.get('username');
  if (!to) throw new Parse.Error(Parse.Error.EMAIL_MISSING, 'the account has no e-mail address');

  // the client retries a failed call: a welcome already recorded for this address is not sent again
  const sent = await new Parse.Query('EmailLog').equalTo('to', to).equalTo('subject', WELCOME_SUBJECT).first(c.MASTER);
  if (sent) return { sent: false };
  const name = info.get('firstname');
  await c.sendMail({
    to,
    subject: WELCOME_SUBJECT,
    text: `Hi${name ? ' ' + name : ''},\n\nwelcome to RalmeRia! Discover dogs nearby, dog friendly places and events, `
      + 'and create your and your dog\'s profile to get full access.\n\nThe RalmeRia team',
  });
  return { sent: true };
});
