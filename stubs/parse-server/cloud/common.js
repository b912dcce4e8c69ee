// Small helpers shared by the Cloud Code areas (require('./common')). Parse is the global Cloud Code SDK.
'use strict';

const MASTER = { useMasterKey: true };

// pointer('UserInfo', id) -> an unfetched Parse.Object pointer of that class and id.
function pointer(className, id) {
  return Parse.Object.extend(className).createWithoutData(id);
}

// userInfoOf(request) -> the caller's UserInfo (fetched with the master key); throws 209 when no user is logged in.
async function userInfoOf(request) {
  if (!request.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'not logged in');
  const user = await request.user.fetch(MASTER);
  const info = user.get('userInfoPointer');
  if (!info) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'user has no UserInfo');
  return info.fetch(MASTER);
}

// caller(request, userInfoId) -> the caller's UserInfo; a userInfoId the client names, when given, must be the caller's own.
async function caller(request, userInfoId) {
  const me = await userInfoOf(request);
  if (userInfoId && userInfoId !== me.id) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'userInfoId is not the caller');
  return me;
}

// blockedBetween(a, b) -> whether either UserInfo has the other in its blockedUsers relation.
async function blockedBetween(a, b) {
  const count = (x, y) => x.relation('blockedUsers').query().equalTo('objectId', y.id).count(MASTER);
  return (await count(a, b)) > 0 || (await count(b, a)) > 0;
}

// recordPush(toUserInfoIds, data) -> saves one PushLog {to: UserInfo pointer, data} per recipient (no push service here).
function recordPush(toUserInfoIds, data) {
  const ids = Array.isArray(toUserInfoIds) ? toUserInfoIds : [toUserInfoIds];
  const rows = ids.filter(Boolean).map((id) =>
    new Parse.Object('PushLog', { to: pointer('UserInfo', id), data, ACL: new Parse.ACL() })); // master key only
  return Parse.Object.saveAll(rows, MASTER);
}

// sendMail({to, subject, text}) -> records the mail in EmailLog (the stand-in mail adapter; nothing is sent).
const { sendMail } = require('../mail-adapter');

module.exports = { MASTER, pointer, userInfoOf, caller, blockedBetween, recordPush, sendMail };
