// Events (home/EventFragment, NEventDetailActivity, NCreateEventActivity, NFriendSelectorActivity):
// Event {Host, name, eventName, descriptionText, start, end, isPublic, isOnline, attendeeLimit, address, geoLocation,
// image, PointofIntrest, Invited/Accepted/Viewed relations of UserInfo}. The server keeps the counters the app reads
// (invitedCount, acceptedCount, viewCount), always recounted from the relations so that a retried call changes nothing.
'use strict';
const c = require('./common');

const NEARBY_MILES = 30; // public events of other users are shown within this distance ("Visible to nearby users")

function fail(code, message) {
  return new Parse.Error(code, message);
}

async function eventById(eventId) {
  if (!eventId) throw fail(Parse.Error.VALIDATION_ERROR, 'eventId is required');
  const event = await new Parse.Query('Event').include('Host').equalTo('objectId', eventId).first(c.MASTER);
  if (!event) throw fail(Parse.Error.OBJECT_NOT_FOUND, 'no such event');
  return event;
}

const isHost = (event, userInfo) => !!event.get('Host') && event.get('Host').id === userInfo.id;

async function inRelation(event, key, userInfo) {
  return (await event.relation(key).query().equalTo('objectId', userInfo.id).count(c.MASTER)) > 0;
}

// Sets invitedCount/acceptedCount (and viewCount) from the relations and saves.
async function recount(event) {
  for (const [key, counter] of [['Invited', 'invitedCount'], ['Accepted', 'acceptedCount'], ['Viewed', 'viewCount']]) {
    event.set(counter, await event.relation(key).query().count(c.MASTER));
  }
  return event.save(null, c.MASTER);
}

// Adds the users to Invited (not the host, not those invited already) and records a push to each newly invited one.
async function invite(event, userInfoIds, from) {
  const ids = [...new Set(userInfoIds)].filter((id) => id && !(event.get('Host') && event.get('Host').id === id));
  const users = ids.length ? await new Parse.Query('UserInfo').containedIn('objectId', ids).find(c.MASTER) : [];
  if (users.length !== ids.length) throw fail(Parse.Error.OBJECT_NOT_FOUND, 'unknown userInfoIds');
  const already = ids.length
    ? (await event.relation('Invited').query().containedIn('objectId', ids).find(c.MASTER)).map((u) => u.id) : [];
  const added = users.filter((u) => !already.includes(u.id));
  if (added.length) {
    event.relation('Invited').add(added);
    await event.save(null, c.MASTER);
  }
  await recount(event);
  await c.recordPush(added.map((u) => u.id), {
    alert: `${from.get('firstname') || 'A friend'} invited you to ${event.get('name')}`,
    sound: 'ding3.wav', eventId: event.id,
  });
}

// getEvents {userInfoId, type: explore|invited|attending|hosting, sortBy: date|location, latitude?, longitude?}
// -> the upcoming events of that list, with Host and PointofIntrest, by start (or by distance for location).
Parse.Cloud.define('getEvents', async (request) => {
  const p = request.params;
  const me = await c.caller(request, p.userInfoId);
  const upcoming = () => new Parse.Query('Event').greaterThanOrEqualTo('end', new Date());
  const given = typeof p.latitude === 'number' && typeof p.longitude === 'number';
  const point = given ? new Parse.GeoPoint(p.latitude, p.longitude) : me.get('geoLocation');
  let query;
  if (p.type === 'hosting') {
    query = upcoming().equalTo('Host', me);
  } else if (p.type === 'attending') {
    query = upcoming().equalTo('Accepted', me);
  } else if (p.type === 'invited') {
    const accepted = await upcoming().equalTo('Accepted', me).find(c.MASTER);
    query = upcoming().equalTo('Invited', me).notContainedIn('objectId', accepted.map((e) => e.id));
  } else if (p.type === 'explore') {
    // public events: nearby ones, those with no place, and those of admins (visible to all users)
    const role = await new Parse.Query(Parse.Role).equalTo('name', 'admin').first(c.MASTER);
    const admins = role ? await role.getUsers().query().limit(1000).find(c.MASTER) : [];
    const open = () => upcoming().equalTo('isPublic', true);
    query = Parse.Query.or(
      point ? open().withinMiles('geoLocation', point, NEARBY_MILES) : open(),
      open().doesNotExist('geoLocation'),
      open().containedIn('Host', admins.map((u) => u.get('userInfoPointer')).filter(Boolean)));
  } else {
    throw fail(Parse.Error.VALIDATION_ERROR, 'type must be explore, invited, attending or hosting');
  }
  const events = await query.include('Host').include('PointofIntrest').ascending('start').limit(1000).find(c.MASTER);
  if (p.sortBy === 'location' && point) {
    const distance = (e) => (e.get('geoLocation') ? point.milesTo(e.get('geoLocation')) : Infinity);
    events.sort((a, b) => distance(a) - distance(b));
  }
  return events;
});

// createEvent / editEvent {id (edit), userInfoId, isOnline, name, attendeeLimit?, eventName, start, end, isPublic,
// descriptionText?, image?, address?, latitude?, longitude?, pointOfIntrestId, userInfoIds?} -> {eventId}
async function saveEvent(request, editing) {
  const p = request.params;
  const me = await c.caller(request, p.userInfoId);
  const bad = (message) => fail(Parse.Error.VALIDATION_ERROR, message);
  if (typeof p.name !== 'string' || !p.name.trim()) throw bad('name is required');
  if (!(p.start instanceof Date) || !(p.end instanceof Date)) throw bad('start and end are required');
  if (p.end < p.start) throw bad('the event ends before it starts');
  if (typeof p.isPublic !== 'boolean') throw bad('isPublic is required');
  if (p.attendeeLimit != null && !(Number.isInteger(p.attendeeLimit) && p.attendeeLimit >= 0)) {
    throw bad('attendeeLimit must be a whole number');
  }
  const userInfoIds = Array.isArray(p.userInfoIds) ? p.userInfoIds : [];
  let poi = null;
  if (p.pointOfIntrestId) {
    poi = await new Parse.Query('PointofIntrest').equalTo('objectId', p.pointOfIntrestId).first(c.MASTER);
    if (!poi) throw fail(Parse.Error.OBJECT_NOT_FOUND, 'no such place');
  }

  let event;
  if (editing) {
    event = await eventById(p.id);
    if (!isHost(event, me)) throw fail(Parse.Error.OPERATION_FORBIDDEN, 'only the host may edit the event');
  } else { // a retried create finds the event its first try made
    event = await new Parse.Query('Event').equalTo('Host', me).equalTo('name', p.name).equalTo('start', p.start)
      .equalTo('end', p.end).greaterThan('createdAt', new Date(Date.now() - 10 * 60 * 1000)).first(c.MASTER);
  }
  const invitedBefore = event ? await event.relation('Invited').query().count(c.MASTER) : 0;
  if (!p.isPublic && invitedBefore + userInfoIds.length === 0) throw bad('a private event needs an invitee');
  if (!event) {
    event = new Parse.Object('Event', { Host: me });
    const acl = new Parse.ACL();
    acl.setPublicReadAccess(true);
    acl.setWriteAccess(request.user, true); // the host's app replaces the photo itself
    event.setACL(acl);
  }
  const put = (key, value) => { // (Postgres refuses to unset a column that was never made)
    if (value !== undefined && value !== null && value !== '') event.set(key, value);
    else if (event.has(key)) event.unset(key);
  };
  put('name', p.name);
  put('eventName', p.eventName);
  put('descriptionText', p.descriptionText);
  put('start', p.start);
  put('end', p.end);
  put('isPublic', p.isPublic);
  put('isOnline', typeof p.isOnline === 'boolean' ? p.isOnline : null);
  put('attendeeLimit', p.attendeeLimit);
  put('address', p.address);
  const located = typeof p.latitude === 'number' && typeof p.longitude === 'number';
  put('geoLocation', located ? new Parse.GeoPoint(p.latitude, p.longitude) : null);
  put('PointofIntrest', poi);
  if (p.image) event.set('image', p.image);
  await event.save(null, c.MASTER);
  await invite(event, userInfoIds, me);
  return { eventId: event.id };
}

Parse.Cloud.define('createEvent', (request) => saveEvent(request, false));
Parse.Cloud.define('editEvent', (request) => saveEvent(request, true));

// eventInvite {eventId, userInfoIds | userInfoId}: by the host, or by a guest of a private event, or anyone on a public one.
Parse.Cloud.define('eventInvite', async (request) => {
  const p = request.params;
  const me = await c.caller(request);
  const event = await eventById(p.eventId);
  const ids = Array.isArray(p.userInfoIds) ? p.userInfoIds : [p.userInfoId].filter(Boolean);
  if (!ids.length) throw fail(Parse.Error.VALIDATION_ERROR, 'userInfoIds is required');
  if (!isHost(event, me) && !event.get('isPublic')
      && !(await inRelation(event, 'Invited', me)) && !(await inRelation(event, 'Accepted', me))) {
    throw fail(Parse.Error.OPERATION_FORBIDDEN, 'only the host and guests may invite to a private event');
  }
  await invite(event, ids, me);
});

// eventAccept {userInfoId, eventId}: attends a public event, or a private one the user is invited to, unless it is
// full (the host counts as attending: full when acceptedCount + 1 >= attendeeLimit).
Parse.Cloud.define('eventAccept', async (request) => {
  const p = request.params;
  const me = await c.caller(request, p.userInfoId);
  const event = await eventById(p.eventId);
  if (isHost(event, me)) throw fail(Parse.Error.VALIDATION_ERROR, 'You are the host of this event');
  if (await inRelation(event, 'Accepted', me)) return;
  if (!event.get('isPublic') && !(await inRelation(event, 'Invited', me))) {
    throw fail(Parse.Error.OPERATION_FORBIDDEN, 'this private event is for invited friends only');
  }
  const limit = event.get('attendeeLimit') || 0;
  if (limit > 0 && (await event.relation('Accepted').query().count(c.MASTER)) + 1 >= limit) {
    throw fail(Parse.Error.VALIDATION_ERROR, 'No more attendees are allowed for this event.');
  }
  event.relation('Accepted').add(me);
  await event.save(null, c.MASTER);
  await recount(event);
});

// eventUnaccept {userInfoId, eventId}
Parse.Cloud.define('eventUnaccept', async (request) => {
  const p = request.params;
  const me = await c.caller(request, p.userInfoId);
  const event = await eventById(p.eventId);
  event.relation('Accepted').remove(me);
  await event.save(null, c.MASTER);
  await recount(event);
});

// eventView {eventId}: the caller has seen the event (relation Viewed, viewCount).
Parse.Cloud.define('eventView', async (request) => {
  const me = await c.caller(request);
  const event = await eventById(request.params.eventId);
  event.relation('Viewed').add(me);
  await event.save(null, c.MASTER);
  await recount(event);
});

// cancelEvent {eventId}: the host deletes the event; its invited and attending users are told. A retry after the
// delete finds no event and succeeds.
Parse.Cloud.define('cancelEvent', async (request) => {
  const me = await c.caller(request);
  const eventId = request.params.eventId;
  if (!eventId) throw fail(Parse.Error.VALIDATION_ERROR, 'eventId is required');
  const event = await new Parse.Query('Event').equalTo('objectId', eventId).first(c.MASTER);
  if (!event) return;
  if (!isHost(event, me)) throw fail(Parse.Error.OPERATION_FORBIDDEN, 'only the host may cancel the event');
  const guests = [...await event.relation('Invited').query().limit(1000).find(c.MASTER),
    ...await event.relation('Accepted').query().limit(1000).find(c.MASTER)];
  await c.recordPush([...new Set(guests.map((u) => u.id))], {
    alert: `${me.get('firstname') || 'The host'} canceled ${event.get('name')}`, sound: 'ding3.wav', eventId,
  });
  await event.destroy(c.MASTER);
});

// verifyInAppPurchase {receipt, productId, packageName, platform} -> {status}: a store-receipt check needs Google Play's
// server, which can't be had here, so this stand-in always answers "not verified" (status 1; only 0 means verified).
Parse.Cloud.define('verifyInAppPurchase', async (request) => {
  await c.caller(request);
  if (!request.params.receipt) throw fail(Parse.Error.VALIDATION_ERROR, 'receipt is required');
  return { status: 1 };
});
