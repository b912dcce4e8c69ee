// Mail and pushes the app itself sends: recorded (EmailLog, PushLog) since no mail or push service is reachable here.
'use strict';
const c = require('./common');

// sendEmail {email_to, email_to_name?, email_subject, email_text (HTML)}: invites and city requests.
Parse.Cloud.define('sendEmail', async (request) => {
  const p = request.params;
  if (!p.email_to || !p.email_subject) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'email_to and email_subject are required');
  }
  await c.sendMail({ to: p.email_to, subject: p.email_subject, text: p.email_text || '' });
});

// sendPush {toUserInfoId, data}: a push to one user (notifications/PushNotificationUtils); data is the payload.
Parse.Cloud.define('sendPush', async (request) => {
  const { toUserInfoId, data } = request.params;
  if (!request.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'not logged in');
  if (!toUserInfoId || !data) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'toUserInfoId and data are required');
  await c.recordPush(toUserInfoId, data);
});
