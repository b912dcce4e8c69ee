// Lost & found: reports of lost and found dogs (class LostFoundDog) and the "Bark it Forward" donation.
// processStripePayment stands in for a billing service that can't be had here: it records the request, always declines.
'use strict';
const c = require('./common');

const TYPES = ['lost', 'found'];
const STRINGS = ['name', 'gender', 'breed', 'yourName', 'yourPhone', 'yourEmail', 'details', 'zipcode', 'rewardAmount'];
const BOOLEANS = ['microchipped', 'collar', 'takenToVet', 'takenToShelter'];
const NEAR_MILES = 50; // "near you" of the list screen

function invalid(message) {
  return new Parse.Error(Parse.Error.VALIDATION_ERROR, message);
}

function hasPoint(p) {
  return typeof p.latitude === 'number' && typeof p.longitude === 'number';
}

// Checks the form fields both screens send; throws before anything is written.
function checkReport(p, isNew) {
  if (hasPoint(p) && (Math.abs(p.latitude) > 90 || Math.abs(p.longitude) > 180)) throw invalid('bad location');
  if (isNew && !hasPoint(p)) throw invalid('the place is required');
  if (isNew && !(p.photo instanceof Parse.File)) throw invalid('a photo is required');
  if (!p.yourName) throw invalid('your name is required');
  if (!p.yourPhone && !p.yourEmail) throw invalid('a phone or an email is required');
}

// Copies the sent fields onto the report.
function fill(report, p) {
  for (const key of STRINGS) if (typeof p[key] === 'string') report.set(key, p[key]);
  for (const key of BOOLEANS) if (typeof p[key] === 'boolean') report.set(key, p[key]);
  if (p.photo instanceof Parse.File) report.set('photo', p.photo);
  if (hasPoint(p)) report.set('geoLocation', new Parse.GeoPoint(p.latitude, p.longitude));
}

// createLostFoundDog {type, photo, name, gender, breed, ..., latitude, longitude}: a new report by the caller,
// pushed to the users near it.
// A retry of the same request (same reporter, type and uploaded photo) returns the report the first try made.
Parse.Cloud.define('createLostFoundDog', async (request) => {
  const p = request.params;
  const me = await c.userInfoOf(request);
  if (!TYPES.includes(p.type)) throw invalid('type must be lost or found');
  checkReport(p, true);

  const mine = await new Parse.Query('LostFoundDog').equalTo('ReportedBy', me).equalTo('type', p.type)
    .descending('createdAt').limit(20).find(c.MASTER);
  const earlier = mine.find((r) => r.get('photo') && r.get('photo').name() === p.photo.name());
  if (earlier) return earlier;

  const report = new Parse.Object('LostFoundDog', { type: p.type, status: p.type, ReportedBy: me });
  fill(report, p);
  const acl = new Parse.ACL(request.user); // the reporter marks it home or removed from the app
  acl.setPublicReadAccess(true);
  report.setACL(acl);
  await report.save(null, c.MASTER);

  // "We have notified users near you": a push to everyone else within NEAR_MILES of the place
  const near = await new Parse.Query('UserInfo').withinMiles('geoLocation', report.get('geoLocation'), NEAR_MILES, false)
    .notEqualTo('objectId', me.id).limit(1000).find(c.MASTER);
  const alert = `A ${p.type} dog was reported near you${p.name ? ': ' + p.name : ''}`;
  await c.recordPush(near.map((u) => u.id), { alert, lostFoundId: report.id });
  return report;
});

// updateLostFoundDog {id, status, ...}: the reporter edits the report (status back to its lost/found type).
Parse.Cloud.define('updateLostFoundDog', async (request) => {
  const p = request.params;
  const me = await c.userInfoOf(request);
  if (!p.id) throw invalid('id is required');
  const report = await new Parse.Query('LostFoundDog').get(p.id, c.MASTER);
  if (report.get('ReportedBy').id !== me.id) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'only the reporter may edit this report');
  }
  if (p.status !== report.get('type')) throw invalid('status must be the report type');
  checkReport(p, false);
  fill(report, p);
  report.set('status', p.status);
  return report.save(null, c.MASTER);
});

// getLostFoundDogs {type, status, latitude, longitude, sortBy: date|location}: the reports of that kind within
// NEAR_MILES of the given place, nearest first (location) or newest first (date).
Parse.Cloud.define('getLostFoundDogs', async (request) => {
  const p = request.params;
  if (!TYPES.includes(p.type) || !TYPES.includes(p.status)) throw invalid('type and status must be lost or found');
  const query = new Parse.Query('LostFoundDog').equalTo('type', p.type).equalTo('status', p.status).limit(1000);
  const byLocation = p.sortBy === 'location';
  if (hasPoint(p)) query.withinMiles('geoLocation', new Parse.GeoPoint(p.latitude, p.longitude), NEAR_MILES, byLocation);
  if (!byLocation) query.descending('createdAt');
  return query.find({ sessionToken: request.user && request.user.getSessionToken() });
});

// processStripePayment {itemName, cardToken, name, email, zip}: no payment service here. The request is
// recorded once per card token in PaymentRequest (master key only) and always answered as declined.
const AMOUNTS = { BarkItForward_Donation_5: 5, BarkItForward_Donation_15: 15, BarkItForward_Donation_25: 25 };
Parse.Cloud.define('processStripePayment', async (request) => {
  const p = request.params;
  const me = await c.userInfoOf(request);
  if (!AMOUNTS[p.itemName]) throw invalid('unknown item');
  if (!p.cardToken) throw invalid('cardToken is required');
  const recorded = await new Parse.Query('PaymentRequest').equalTo('cardToken', p.cardToken).first(c.MASTER);
  if (!recorded) {
    await new Parse.Object('PaymentRequest', {
      itemName: p.itemName, amountUsd: AMOUNTS[p.itemName], cardToken: p.cardToken, name: p.name || '',
      email: p.email || '', zip: p.zip || '', status: 'declined', requestedBy: me, ACL: new Parse.ACL(),
    }).save(null, c.MASTER);
  }
  throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'payment declined: no payment service is available');
});
