// Profiles: a user's profile as the profile screens read it, wags, profile comments, reports and blocks.
'use strict';
const c = require('./common');

const MASTER = c.MASTER;
const WAG = 'BHALERT_TYPE_WAG';

function invalid(message) {
  return new Parse.Error(Parse.Error.VALIDATION_ERROR, message);
}

// The caller's UserInfo, which must be the one the client names as the sender.
async function callerAs(request, userInfoId) {
  const me = await c.userInfoOf(request);
  if (userInfoId !== me.id) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'not your profile');
  return me;
}

// A UserInfo by id (with the given includes), or a validation error when there is none.
async function userInfoById(id, includes = []) {
  if (!id) throw invalid('a user id is required');
  const query = new Parse.Query('UserInfo');
  includes.forEach((key) => query.include(key));
  const info = await query.get(id, MASTER).catch(() => null);
  if (!info) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'no such user');
  return info;
}

function inRelation(owner, key, member) {
  return owner.relation(key).query().equalTo('objectId', member.id).count(MASTER).then((n) => n > 0);
}

function latest(className, build) {
  const query = new Parse.Query(className);
  build(query);
  return query.descending('createdAt').first(MASTER);
}

function between(className, a, b, build) {
  const ab = new Parse.Query(className).equalTo('from', a).equalTo('to', b);
  const ba = new Parse.Query(className).equalTo('from', b).equalTo('to', a);
  const query = Parse.Query.or(ab, ba);
  build(query);
  return query.descending('updatedAt').first(MASTER);
}

// getUserProfile {senderUserObjectId (viewer), receiverUserObjectId (owner)} -> plain map (backend.md §1.1).
Parse.Cloud.define('getUserProfile', async (request) => {
  const { senderUserObjectId, receiverUserObjectId } = request.params;
  await c.userInfoOf(request);
  const user = await userInfoById(receiverUserObjectId, ['myDog', 'secondDog', 'thirdDog', 'myDog.morePhotos']);
  const viewer = senderUserObjectId === user.id ? user : await userInfoById(senderUserObjectId);
  const dogs = ['myDog', 'secondDog', 'thirdDog'].map((key) => user.get(key)).filter(Boolean);
  const firstDog = user.get('myDog');

  const wag = await latest('UnreadEvent', (q) => q.equalTo('event', WAG).equalTo('from', viewer).equalTo('to', user));
  const packRequest = await between('PackRequest', viewer, user, (q) => q.include('from'));
  const playInvite = await between('PlayInvite', viewer, user,
    (q) => q.containedIn('status', ['waiting', 'suggested', 'accepted']));
  const inPack = dogs.length > 0 && (await viewer.relation('myPacks').query()
    .containedIn('objectId', dogs.map((dog) => dog.id)).count(MASTER)) > 0;

  const posts = await new Parse.Query('SocialPost').equalTo('toUserInfo', user).equalTo('type', 'comment')
    .include('fromUserInfo').include('fromUserInfo.myDog').descending('createdAt').limit(100).find(MASTER);
  const comments = posts.map((post) => {
    const author = post.get('fromUserInfo');
    const dog = author && author.get('myDog');
    return {
      objectId: post.id,
      comment: post.get('text'),
      from: (author && author.get('firstname')) || '',
      fromDog: (dog && dog.get('name')) || '',
      fromDogInfoId: dog ? dog.id : '',
      fromUserInfoId: author ? author.id : '',
      profileThumbnailFile: dog ? dog.get('profileThumbnailFile') || dog.get('profileImageFile') : undefined,
      updatedAt: post.updatedAt,
    };
  });

  const place = [user.get('city'), user.get('state')].filter(Boolean).join(', ');
  return {
    user,
    wag,
    pack_request: packRequest,
    play_invite: playInvite,
    messaging_closed: user.get('messagingClosed') === true,
    user_is_blocked: viewer.id !== user.id && (await c.blockedBetween(viewer, user)),
    dog_photos: ((firstDog && firstDog.get('morePhotos')) || []).filter((photo) => photo && photo.createdAt).slice(0, 3),
    following: await inRelation(user, 'followerUsers', viewer),
    follower: await inRelation(viewer, 'followerUsers', user),
    about_me: (firstDog && firstDog.get('aboutMe')) || '',
    instagram_name: (firstDog && firstDog.get('instagramName')) || '',
    location: place,
    total_followers: await user.relation('followerUsers').query().count(MASTER),
    user_in_pack: inPack,
    comments,
  };
});

// sendWag {senderUserObjectId, senderDogObjectId, senderDogName, receiverUserObjectId}: one unread wag at a time.
Parse.Cloud.define('sendWag', async (request) => {
  const p = request.params;
  const me = await callerAs(request, p.senderUserObjectId);
  const to = await userInfoById(p.receiverUserObjectId);
  if (to.id === me.id) throw invalid('you cannot wag yourself');
  if (await c.blockedBetween(me, to)) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'user is blocked');
  const pending = await latest('UnreadEvent',
    (q) => q.equalTo('event', WAG).equalTo('from', me).equalTo('to', to).equalTo('read', false));
  if (pending) return;

  const dog = p.senderDogObjectId ? c.pointer('DogInfo', p.senderDogObjectId) : me.get('myDog');
  const message = `${p.senderDogName || 'A dog'} sent you a wag`;
  const wag = new Parse.Object('UnreadEvent', { event: WAG, from: me, fromDog: dog, to, read: false, message });
  await wag.save(null, MASTER);
  to.increment('wagsReceived');
  await to.save(null, MASTER);
  await c.recordPush(to.id, { alert: message, sound: 'bark.wav', pushType: 'WAG', badge: 'Increment',
    senderUserId: me.id, senderDogId: dog ? dog.id : undefined, requestId: wag.id });
});

// reportUser {senderUserObjectId, receiverUserObjectId, reason}: kept as a UserReport for the staff.
Parse.Cloud.define('reportUser', async (request) => {
  const p = request.params;
  const reason = (p.reason || '').trim();
  if (!reason) throw invalid('a reason is required');
  const me = await callerAs(request, p.senderUserObjectId);
  const to = await userInfoById(p.receiverUserObjectId);
  const same = await latest('UserReport', (q) => q.equalTo('from', me).equalTo('to', to).equalTo('reason', reason));
  if (same) return;
  const acl = new Parse.ACL(); // staff only (master key)
  await new Parse.Object('UserReport', { from: me, to, reason, ACL: acl }).save(null, MASTER);
});

async function blockParties(request) {
  const { currentUserInfoId, blockUserInfoId } = request.params;
  const me = await callerAs(request, currentUserInfoId);
  const other = await userInfoById(blockUserInfoId);
  if (other.id === me.id) throw invalid('you cannot block yourself');
  return { me, other };
}

// blockUser {currentUserInfoId, blockUserInfoId}: the blockedUsers/blockedByUsers relations and a BlockedUsers row.
Parse.Cloud.define('blockUser', async (request) => {
  const { me, other } = await blockParties(request);
  me.relation('blockedUsers').add(other);
  other.relation('blockedByUsers').add(me);
  await Parse.Object.saveAll([me, other], MASTER);
  const row = await new Parse.Query('BlockedUsers').equalTo('blockedBy', me).equalTo('blockedTo', other.id).first(MASTER);
  if (!row) await new Parse.Object('BlockedUsers', { blockedBy: me, blockedTo: other.id }).save(null, MASTER);
});

// unblockUser {currentUserInfoId, blockUserInfoId}: undoes blockUser.
Parse.Cloud.define('unblockUser', async (request) => {
  const { me, other } = await blockParties(request);
  me.relation('blockedUsers').remove(other);
  other.relation('blockedByUsers').remove(me);
  await Parse.Object.saveAll([me, other], MASTER);
  const rows = await new Parse.Query('BlockedUsers').equalTo('blockedBy', me).equalTo('blockedTo', other.id).find(MASTER);
  await Parse.Object.destroyAll(rows, MASTER);
});

// createProfileComment {text, toUserInfoId}: a SocialPost {fromUserInfo: caller, toUserInfo, text, type: "comment"}.
Parse.Cloud.define('createProfileComment', async (request) => {
  const text = (request.params.text || '').trim();
  if (!text) throw invalid('the comment is empty');
  const me = await c.userInfoOf(request);
  const to = await userInfoById(request.params.toUserInfoId);
  if (await c.blockedBetween(me, to)) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'user is blocked');
  const since = new Date(Date.now() - 60 * 1000); // a retry of the same comment
  const same = await latest('SocialPost', (q) => q.equalTo('type', 'comment').equalTo('fromUserInfo', me)
    .equalTo('toUserInfo', to).equalTo('text', text).greaterThan('createdAt', since));
  if (same) return;
  const acl = new Parse.ACL();
  acl.setPublicReadAccess(true); // changed only through the server (deleteSocialPost)
  await new Parse.Object('SocialPost', { fromUserInfo: me, toUserInfo: to, text, type: 'comment', ACL: acl }).save(null, MASTER);
});
