// Packs and play invites: pack requests and their answers, my pack, followers, play invites at a halfway point.
'use strict';
const c = require('./common');

const MASTER = c.MASTER;
const OPEN_INVITE = ['waiting', 'suggested', 'accepted'];
const STALE_INVITE_MS = 24 * 60 * 60 * 1000; // an open play invite untouched for a day is outdated

function invalid(message) {
  return new Parse.Error(Parse.Error.VALIDATION_ERROR, message);
}

function forbidden(message) {
  return new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, message);
}

async function getById(className, id, includes = []) {
  if (!id) throw invalid(`a ${className} id is required`);
  const query = new Parse.Query(className);
  includes.forEach((key) => query.include(key));
  const object = await query.get(id, MASTER).catch(() => null);
  if (!object) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `no such ${className}`);
  return object;
}

// A dog with its owner (a UserInfo); the owner must exist.
async function dogWithOwner(id) {
  const dog = await getById('DogInfo', id, ['owner']);
  if (!dog.get('owner')) throw invalid('the dog has no owner');
  return dog;
}

function dogsOf(owner) {
  return new Parse.Query('DogInfo').equalTo('owner', owner).find(MASTER);
}

// The latest row of className between the two UserInfos (either direction) whose status is one of statuses.
function between(className, a, b, statuses) {
  const query = Parse.Query.or(
    new Parse.Query(className).equalTo('from', a).equalTo('to', b),
    new Parse.Query(className).equalTo('from', b).equalTo('to', a));
  return query.containedIn('status', statuses).descending('updatedAt').first(MASTER);
}

// An ACL that lets the _Users of the given UserInfos read (and write, if asked) an object; others get nothing.
async function aclFor(infos, write) {
  const users = await new Parse.Query(Parse.User).containedIn('userInfoPointer', infos).find(MASTER);
  const acl = new Parse.ACL();
  users.forEach((user) => {
    acl.setReadAccess(user, true);
    acl.setWriteAccess(user, write);
  });
  return acl;
}

function alertFor(to, from, fromDog, message, associatedObjectId, event) {
  return new Parse.Object('UnreadEvent', { event, message, from, fromDog, to, read: false, associatedObjectId })
    .save(null, MASTER);
}

// Each owner's dogs join (or leave) the other owner's pack.
async function linkPacks(a, b, link) {
  const [dogsA, dogsB] = [await dogsOf(a), await dogsOf(b)];
  const change = (owner, dogs) => dogs.length && owner.relation('myPacks')[link ? 'add' : 'remove'](dogs);
  change(a, dogsB);
  change(b, dogsA);
  await Parse.Object.saveAll([a, b], MASTER);
}

async function inPack(owner, other) {
  const dogs = await dogsOf(other);
  return dogs.length > 0 && (await owner.relation('myPacks').query()
    .containedIn('objectId', dogs.map((dog) => dog.id)).count(MASTER)) > 0;
}

function packPush(to, pushType, message, me, myDog, packRequest) {
  return c.recordPush(to.id, { alert: message, sound: 'bark.wav', pushType, badge: 'Increment',
    packRequestId: packRequest.id, senderUserId: me.id, senderDogId: myDog ? myDog.id : undefined });
}

async function inviteForPack(me, myDog, dog, other) {
  if (await c.blockedBetween(me, other)) throw forbidden('user is blocked');
  if (await inPack(me, other)) return;
  if (await between('PackRequest', me, other, ['waiting'])) return; // sent already (or a retry)
  const request = new Parse.Object('PackRequest', { from: me, fromDog: myDog, to: other, toDog: dog, status: 'waiting' });
  request.setACL(await aclFor([me, other], false));
  await request.save(null, MASTER);
  const message = `${myDog.get('name')} wants to join your pack`;
  await alertFor(other, me, myDog, message, request.id, 'BHALERT_TYPE_PACK_REQUEST');
  await packPush(other, 'pack_request', message, me, myDog, request);
}

// The answer of the request's receiver: accepted links the two packs, rejected only closes the request.
async function answerPackRequest(me, myDog, packRequestId, status) {
  const request = await getById('PackRequest', packRequestId, ['from']);
  if (request.get('to').id !== me.id) throw forbidden('only the invited user may answer a pack request');
  if (request.get('status') === status) return; // a retry
  if (request.get('status') !== 'waiting') throw invalid(`the pack request is ${request.get('status')}`);
  const from = request.get('from');
  if (status === 'accepted') await linkPacks(me, from, true);
  request.set('status', status);
  await request.save(null, MASTER);
  const alerts = await new Parse.Query('UnreadEvent').equalTo('associatedObjectId', request.id).find(MASTER);
  alerts.forEach((alert) => alert.set('read', true));
  await Parse.Object.saveAll(alerts, MASTER);
  const accepted = status === 'accepted';
  await packPush(from, accepted ? 'pack_accepted' : 'pack_rejected',
    `${myDog.get('name')} ${accepted ? 'accepted' : 'declined'} your pack request`, me, myDog, request);
}

async function removeFromPack(me, myDog, other) {
  if (!(await inPack(me, other))) return; // removed already (or a retry)
  await linkPacks(me, other, false);
  const requests = await Parse.Query.or(
    new Parse.Query('PackRequest').equalTo('from', me).equalTo('to', other),
    new Parse.Query('PackRequest').equalTo('from', other).equalTo('to', me)).equalTo('status', 'accepted').find(MASTER);
  requests.forEach((request) => request.set('status', 'removed'));
  await Parse.Object.saveAll(requests, MASTER);
  await c.recordPush(other.id, { alert: `${myDog.get('name')} left your pack`, sound: 'void.wav',
    pushType: 'pack_removed', senderUserId: me.id, senderDogId: myDog.id });
}

// packAction {action, senderDogObjectId (the caller's dog), receiverDogObjectId, packRequestId (answers)}.
Parse.Cloud.define('packAction', async (request) => {
  const p = request.params;
  const me = await c.userInfoOf(request);
  const myDog = await dogWithOwner(p.senderDogObjectId);
  if (myDog.get('owner').id !== me.id) throw forbidden('not your dog');
  if (p.action === 'accept_pack' || p.action === 'reject_pack') {
    return answerPackRequest(me, myDog, p.packRequestId, p.action === 'accept_pack' ? 'accepted' : 'rejected');
  }
  const dog = await dogWithOwner(p.receiverDogObjectId);
  const other = dog.get('owner');
  if (other.id === me.id) throw invalid('that is your own dog');
  switch (p.action) {
    case 'invite_for_pack':
      return inviteForPack(me, myDog, dog, other);
    case 'remove_from_pack':
      return removeFromPack(me, myDog, other);
    case 'follow_pack':
    case 'unfollow_pack':
      if (p.action === 'follow_pack' && (await c.blockedBetween(me, other))) throw forbidden('user is blocked');
      other.relation('followerUsers')[p.action === 'follow_pack' ? 'add' : 'remove'](me);
      await other.save(null, MASTER);
      return;
    default:
      throw invalid(`unknown action ${p.action}`);
  }
});

// A play invite from me (and my dog) to the other dog's owner at the meeting point; one open invite per pair.
async function playInvite(me, myDog, dog, latitude, longitude, poiId) {
  const other = dog.get('owner');
  if (other.id === me.id) throw invalid('that is your own dog');
  if (typeof latitude !== 'number' || typeof longitude !== 'number' || Math.abs(latitude) > 90
      || Math.abs(longitude) > 180 || (latitude === 0 && longitude === 0)) {
    throw invalid('a meeting point is required');
  }
  if (await c.blockedBetween(me, other)) throw forbidden('user is blocked');
  if (await between('PlayInvite', me, other, OPEN_INVITE)) return; // one open invite at a time (or a retry)
  const invite = new Parse.Object('PlayInvite', { from: me, fromDog: myDog, to: other, toDog: dog, status: 'waiting',
    meetUpPoint: new Parse.GeoPoint(latitude, longitude) });
  if (poiId) invite.set('meetPoi', await getById('PointofIntrest', poiId));
  invite.setACL(await aclFor([me, other], true)); // both answer it from their devices
  await invite.save(null, MASTER);
  const message = `${myDog.get('name')} invited ${dog.get('name')} for a play date`;
  const alert = await alertFor(other, me, myDog, message, invite.id, 'BHALERT_TYPE_PLAY_INVITE');
  await c.recordPush(other.id, { alert: message, sound: 'bark.wav', pushType: 'play_invite_request',
    badge: 'Increment', playInviteId: invite.id, requestId: alert.id, senderUserId: me.id, senderDogId: myDog.id });
}

// sendPlayInvite {senderUserObjectId, senderDogObjectId, senderDogName, receiverUserObjectId, receiverDogObjectId,
//   poiId ("" when none), latitude, longitude}
Parse.Cloud.define('sendPlayInvite', async (request) => {
  const p = request.params;
  const me = await c.userInfoOf(request);
  if (p.senderUserObjectId !== me.id) throw forbidden('not your profile');
  const myDog = await dogWithOwner(p.senderDogObjectId);
  const dog = await dogWithOwner(p.receiverDogObjectId);
  if (myDog.get('owner').id !== me.id) throw forbidden('not your dog');
  if (p.receiverUserObjectId && dog.get('owner').id !== p.receiverUserObjectId) throw invalid('the dog is not the receiver\'s');
  await playInvite(me, myDog, dog, p.latitude, p.longitude, p.poiId);
});

// profileBtnActions {actionName: "send_play_invite", senderDogObjectId, receiverDogObjectId, latitude, longitude,
//   pointOfInterestId}: the older form of sendPlayInvite, the owners taken from the dogs.
Parse.Cloud.define('profileBtnActions', async (request) => {
  const p = request.params;
  if (p.actionName !== 'send_play_invite') throw invalid(`unknown action ${p.actionName}`);
  const me = await c.userInfoOf(request);
  const myDog = await dogWithOwner(p.senderDogObjectId);
  if (myDog.get('owner').id !== me.id) throw forbidden('not your dog');
  await playInvite(me, myDog, await dogWithOwner(p.receiverDogObjectId), p.latitude, p.longitude, p.pointOfInterestId);
});

// cleanPlayInvites {}: the caller's open play invites that nobody touched for a day become "outdated".
Parse.Cloud.define('cleanPlayInvites', async (request) => {
  const me = await c.userInfoOf(request);
  const stale = await Parse.Query.or(
    new Parse.Query('PlayInvite').equalTo('from', me),
    new Parse.Query('PlayInvite').equalTo('to', me))
    .containedIn('status', OPEN_INVITE).lessThan('updatedAt', new Date(Date.now() - STALE_INVITE_MS)).find(MASTER);
  stale.forEach((invite) => invite.set('status', 'outdated'));
  await Parse.Object.saveAll(stale, MASTER);
});
