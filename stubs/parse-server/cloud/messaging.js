// Messaging: mark alerts read, delete a conversation, the admin's mass push (recorded in PushLog: no push service here).
'use strict';
const c = require('./common');

const MESSAGE = 'BHALERT_TYPE_MESSAGE';

// markRead {userObjectId (_User id), event}: the caller's unread UnreadEvent rows of that event become read.
Parse.Cloud.define('markRead', async (request) => {
  const { userObjectId, event } = request.params;
  if (!userObjectId || !event) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'userObjectId and event are required');
  const me = await c.userInfoOf(request);
  if (request.user.id !== userObjectId) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'only your own events');
  const rows = await new Parse.Query('UnreadEvent').equalTo('to', me).equalTo('event', event).equalTo('read', false)
    .limit(10000).find(c.MASTER);
  rows.forEach((row) => row.set('read', true));
  await Parse.Object.saveAll(rows, c.MASTER);
});

// cleanChats {senderUserObjectId, receiverUserObjectId} (UserInfo ids): deletes the messages between the two, both
// ways, with their photos; only one of the two may do it.
Parse.Cloud.define('cleanChats', async (request) => {
  const { senderUserObjectId: a, receiverUserObjectId: b } = request.params;
  if (!a || !b) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'senderUserObjectId and receiverUserObjectId are required');
  const me = await c.userInfoOf(request);
  if (me.id !== a && me.id !== b) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'not your conversation');
  const between = (from, to) => new Parse.Query('UnreadEvent').equalTo('event', MESSAGE)
    .equalTo('from', c.pointer('UserInfo', from)).equalTo('to', c.pointer('UserInfo', to));
  const rows = await Parse.Query.or(between(a, b), between(b, a)).limit(10000).find(c.MASTER);
  const images = rows.map((row) => row.get('image')).filter(Boolean);
  await Parse.Object.destroyAll(rows.concat(images), c.MASTER);
});

// sendMassPush {alert, message, filters...}: an admin's broadcast to the users the filters select (UserInfo fields;
// empty = no filter; age from birthdate; radius in miles). The payload {alert, message} has no pushType, which the
// app keeps as a Broadcast (HomeNotiUtil).
Parse.Cloud.define('sendMassPush', async (request) => {
  const p = request.params;
  if (!p.alert || !p.message) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'alert and message are required');
  if (!request.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'not logged in');
  const admin = await new Parse.Query(Parse.Role).equalTo('name', 'admin').equalTo('users', request.user).first(c.MASTER);
  if (!admin) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'only an admin may send a mass push');

  const query = new Parse.Query('UserInfo');
  for (const key of ['firstname', 'lastname', 'city', 'state', 'zipcode', 'relationship']) {
    if (p[key]) query.equalTo(key, p[key]);
  }
  if (p.gender === 'male' || p.gender === 'female') query.equalTo('male', p.gender === 'male');
  if (p.online === 'true') query.equalTo('online', true);
  if (p.online === 'false') query.notEqualTo('online', true);
  const yearsAgo = (years) => { const d = new Date(); d.setFullYear(d.getFullYear() - years); return d; };
  if (p.minAge > 0) query.lessThanOrEqualTo('birthdate', yearsAgo(p.minAge));
  if (p.maxAge > 0) query.greaterThan('birthdate', yearsAgo(p.maxAge + 1));
  if (p.latitude && p.longitude && p.radius) {
    query.withinMiles('geoLocation', new Parse.GeoPoint(p.latitude, p.longitude), p.radius, false);
  }
  const ids = [];
  await query.each((info) => { ids.push(info.id); }, c.MASTER);

  // A repeated call within a minute does not push the same text twice.
  const data = { alert: p.alert, message: p.message };
  const recent = await new Parse.Query('PushLog').containedIn('to', ids.map((id) => c.pointer('UserInfo', id)))
    .greaterThan('createdAt', new Date(Date.now() - 60000)).limit(10000).find(c.MASTER);
  const pushed = new Set(recent.filter((r) => JSON.stringify(r.get('data')) === JSON.stringify(data)).map((r) => r.get('to').id));
  await c.recordPush(ids.filter((id) => !pushed.has(id)), data);
});
