// Home (home/HomeActivity and its tabs): the activity feed (getFeed over FeedNotification, FriendMatch, UnreadEvent,
// pack status updates and SocialPost), the photo posts of the feed (SocialPost {fromUserInfo, photo, text, likeCount,
// likedBy, type:"photo"}; profile comments are SocialPosts too, {fromUserInfo, toUserInfo, text, type:"comment"}),
// dogs nearby (nearbyUserIds), the daily match (FriendMatch, made when first read on a day) and the badge counts of
// the tabs and the side menu.
// FeedNotification {title, titleColor, description, descriptionColor, icon, photo, action, actionText, actionUrl,
// active, dismissedBy: [UserInfo id]} is written by the staff (no function creates it).
'use strict';
const c = require('./common');

const NEARBY_MILES = 30; // "No dogs within 30 miles"
const DAY = 24 * 60 * 60 * 1000;
const UNREAD_KEYS = { wags: 'BHALERT_TYPE_WAG', new_messages: 'BHALERT_TYPE_MESSAGE',
  pack_requests: 'BHALERT_TYPE_PACK_REQUEST', play_invites: 'BHALERT_TYPE_PLAY_INVITE' };

function fail(code, message) {
  return new Parse.Error(code, message);
}

async function postById(objectId) {
  if (!objectId) throw fail(Parse.Error.VALIDATION_ERROR, 'objectId is required');
  const post = await new Parse.Query('SocialPost').get(objectId, c.MASTER).catch(() => null);
  if (!post) throw fail(Parse.Error.OBJECT_NOT_FOUND, 'no such post');
  return post;
}

// Owners of the dogs in my pack (UserInfo.myPacks, a relation of DogInfo).
async function packOwners(me) {
  const dogs = await me.relation('myPacks').query().limit(1000).find(c.MASTER);
  return dogs.map((dog) => dog.get('owner')).filter(Boolean);
}

// getFeed {userInfoId, appVersion, deviceType} -> {feed_notifications, daily_match, wags, new_messages, pack_requests,
// play_invites, pack_status_updates, social_posts: {posts, i_like_post_ids}}, each newest first.
Parse.Cloud.define('getFeed', async (request) => {
  const me = await c.caller(request, request.params.userInfoId);
  const owners = await packOwners(me);
  const feed = {};
  feed.feed_notifications = (await new Parse.Query('FeedNotification').equalTo('active', true)
    .descending('createdAt').limit(100).find(c.MASTER)).filter((n) => !(n.get('dismissedBy') || []).includes(me.id));
  feed.daily_match = await new Parse.Query('FriendMatch').equalTo('to', me).equalTo('status', 'pending')
    .include('fromDog').include('from').descending('createdAt').limit(10).find(c.MASTER);
  for (const [key, event] of Object.entries(UNREAD_KEYS)) {
    feed[key] = await new Parse.Query('UnreadEvent').equalTo('to', me).equalTo('event', event).equalTo('read', false)
      .include('fromDog').descending('createdAt').limit(100).find(c.MASTER);
  }
  feed.pack_status_updates = await new Parse.Query('UserInfo').containedIn('objectId', owners.map((o) => o.id))
    .greaterThan('lastStatusChangeDate', new Date(Date.now() - DAY)).exists('currentStatus')
    .include('myDog').descending('lastStatusChangeDate').find(c.MASTER);
  const followed = await new Parse.Query('UserInfo').equalTo('followerUsers', me).limit(1000).find(c.MASTER);
  const authors = [me, ...owners, ...followed];
  const posts = await new Parse.Query('SocialPost').equalTo('type', 'photo')
    .containedIn('fromUserInfo', authors).include('fromUserInfo').include('fromUserInfo.myDog')
    .descending('createdAt').limit(100).find(c.MASTER);
  feed.social_posts = {
    posts,
    i_like_post_ids: posts.filter((post) => (post.get('likedBy') || []).includes(me.id)).map((post) => post.id),
  };
  return feed;
});

// dismissFeed {userInfoId, feedNotificationId}: getFeed no longer gives that notification to the caller.
Parse.Cloud.define('dismissFeed', async (request) => {
  const me = await c.caller(request, request.params.userInfoId);
  const id = request.params.feedNotificationId;
  if (!id) throw fail(Parse.Error.VALIDATION_ERROR, 'feedNotificationId is required');
  const notification = await new Parse.Query('FeedNotification').get(id, c.MASTER).catch(() => null);
  if (!notification) throw fail(Parse.Error.OBJECT_NOT_FOUND, 'no such feed notification');
  notification.addUnique('dismissedBy', me.id);
  await notification.save(null, c.MASTER);
});

// markFriendMatchViewed {friendMatchId}: the caller's daily match is seen.
Parse.Cloud.define('markFriendMatchViewed', async (request) => {
  const me = await c.caller(request);
  const id = request.params.friendMatchId;
  if (!id) throw fail(Parse.Error.VALIDATION_ERROR, 'friendMatchId is required');
  const match = await new Parse.Query('FriendMatch').get(id, c.MASTER).catch(() => null);
  if (!match) throw fail(Parse.Error.OBJECT_NOT_FOUND, 'no such match');
  if (!match.get('to') || match.get('to').id !== me.id) throw fail(Parse.Error.OPERATION_FORBIDDEN, 'not your match');
  if (match.get('status') !== 'viewed') {
    match.set('status', 'viewed');
    await match.save(null, c.MASTER);
  }
});

// The daily match: FriendMatch {from, fromDog, to, toDog, status: pending|viewed}. The first time on a day that a
// user's matches are read (a FriendMatch query for `to` = that user, by the user or by getFeed), the server matches
// the user's dog with the nearest dog of another owner nearby (nearbyOwners) that was never matched to the user.
// None for or with an owner who disabled matching (UserInfo.matchingDisabled), none without my dog or place.
async function makeDailyMatch(userInfoId) {
  const me = await new Parse.Query('UserInfo').include('myDog').get(userInfoId, c.MASTER).catch(() => null);
  if (!me || me.get('matchingDisabled') === true || !me.get('myDog') || !me.get('geoLocation')) return;
  const today = new Date();
  today.setHours(0, 0, 0, 0);
  // containedIn, not equalTo: the beforeFind below leaves this query alone
  const earlier = await new Parse.Query('FriendMatch').containedIn('to', [me]).limit(1000).find(c.MASTER);
  if (earlier.some((match) => match.createdAt >= today)) return;
  const matchedDogs = earlier.map((match) => match.get('fromDog')).filter(Boolean).map((dog) => dog.id);
  const from = (await nearbyOwners(me, me.get('geoLocation'), 30)).find((u) => u.get('matchingDisabled') !== true
    && !matchedDogs.includes(u.get('myDog').id));
  if (!from) return;
  const acl = new Parse.ACL();
  const user = await new Parse.Query(Parse.User).equalTo('userInfoPointer', me).first(c.MASTER);
  if (user) {
    acl.setReadAccess(user, true);
    acl.setWriteAccess(user, true); // the app marks it viewed
  }
  await new Parse.Object('FriendMatch', { from, fromDog: from.get('myDog'), to: me, toDog: me.get('myDog'),
    status: 'pending', ACL: acl }).save(null, c.MASTER);
}

const matching = new Map(); // UserInfo id -> its running makeDailyMatch: reads at the same time make one match
Parse.Cloud.beforeFind('FriendMatch', async (request) => {
  const to = request.query.toJSON().where.to;
  if (!to || to.__type !== 'Pointer' || to.className !== 'UserInfo') return;
  if (!request.master) {
    const me = request.user ? await c.userInfoOf(request).catch(() => null) : null;
    if (!me || me.id !== to.objectId) return; // only my own matches are made when I read
  }
  if (!matching.has(to.objectId)) {
    matching.set(to.objectId, makeDailyMatch(to.objectId).catch((e) => console.error('daily match', e))
      .finally(() => matching.delete(to.objectId)));
  }
  await matching.get(to.objectId);
});

// createFeedPhotoPost {userInfoId, photo (a saved file), text}: a photo post of the caller. The file is the key of a
// retried call: the same photo posted again returns the post the first try made.
Parse.Cloud.define('createFeedPhotoPost', async (request) => {
  const me = await c.caller(request, request.params.userInfoId);
  const { photo, text } = request.params;
  if (!(photo instanceof Parse.File) || !photo.name()) throw fail(Parse.Error.VALIDATION_ERROR, 'photo is required');
  const mine = await new Parse.Query('SocialPost').equalTo('fromUserInfo', me).equalTo('type', 'photo')
    .descending('createdAt').limit(20).find(c.MASTER);
  const done = mine.find((post) => post.get('photo') && post.get('photo').name() === photo.name());
  if (done) return done;
  const acl = new Parse.ACL();
  acl.setPublicReadAccess(true);
  const post = new Parse.Object('SocialPost', { fromUserInfo: me, photo, text: (text || '').trim(), likeCount: 0,
    likedBy: [], type: 'photo', ACL: acl });
  return post.save(null, c.MASTER);
});

// likeSocialPost / unlikeSocialPost {userInfoId, objectId}: likeCount is always the number of likers.
async function setLike(request, like) {
  const me = await c.caller(request, request.params.userInfoId);
  const post = await postById(request.params.objectId);
  const likers = new Set(post.get('likedBy') || []);
  if (like) likers.add(me.id); else likers.delete(me.id);
  post.set('likedBy', [...likers]);
  post.set('likeCount', likers.size);
  await post.save(null, c.MASTER);
}
Parse.Cloud.define('likeSocialPost', (request) => setLike(request, true));
Parse.Cloud.define('unlikeSocialPost', (request) => setLike(request, false));

// deleteSocialPost {userInfoId, objectId, deviceType, appVersion}: the author, or the owner of the profile a comment
// is on, deletes it.
Parse.Cloud.define('deleteSocialPost', async (request) => {
  const me = await c.caller(request, request.params.userInfoId);
  const post = await postById(request.params.objectId);
  const mayDelete = [post.get('fromUserInfo'), post.get('toUserInfo')].some((u) => u && u.id === me.id);
  if (!mayDelete) throw fail(Parse.Error.OPERATION_FORBIDDEN, 'only the author or the profile owner may delete it');
  await post.destroy(c.MASTER);
});

// The owners with a dog within 30 miles of the point (nearest first, with myDog and secondDog), seen in the last
// activeDays days: not me, nor those blocked either way, nor hidden ones (offline and online-blocked).
async function nearbyOwners(me, point, activeDays) {
  const blocked = [...await me.relation('blockedUsers').query().limit(1000).find(c.MASTER),
    ...await me.relation('blockedByUsers').query().limit(1000).find(c.MASTER)].map((u) => u.id);
  const query = new Parse.Query('UserInfo').withinMiles('geoLocation', point, NEARBY_MILES)
    .notContainedIn('objectId', [me.id, ...blocked]).exists('myDog')
    .greaterThan('lastLocationUpdateTime', new Date(Date.now() - activeDays * DAY))
    .include('myDog').include('secondDog').limit(1000);
  return (await query.find(c.MASTER)).filter((u) => !(u.get('online') === false && u.get('isOnlineBlocked') === true));
}

// nearbyUserIds {senderUserObjectId, filterType: all_dogs_nearby|most_recent|name_search, orderType: last_activity|
// by_dog_name|by_dog_breed, searchText, latitude, longitude, pageSize, limit?} -> a list: the first pageSize
// UserInfos (with myDog and secondDog) and then the ids of the other matches, within 30 miles, not the sender, nor
// those blocked either way, nor hidden ones (offline and online-blocked), nor those without a dog.
Parse.Cloud.define('nearbyUserIds', async (request) => {
  const p = request.params;
  const me = await c.caller(request, p.senderUserObjectId);
  if (typeof p.latitude !== 'number' || typeof p.longitude !== 'number') {
    throw fail(Parse.Error.VALIDATION_ERROR, 'latitude and longitude are required');
  }
  const search = p.filterType === 'name_search';
  let users = await nearbyOwners(me, new Parse.GeoPoint(p.latitude, p.longitude), search ? 365 : 30);
  if (search) {
    const key = p.orderType === 'by_dog_breed' ? 'breed' : 'name';
    const text = String(p.searchText || '').trim().toLowerCase();
    const value = (u) => String(u.get('myDog').get(key) || '').toLowerCase();
    users = text ? users.filter((u) => value(u).startsWith(text)) : [];
    users.sort((a, b) => value(a).localeCompare(value(b)));
  } else if (p.filterType === 'most_recent') {
    users.sort((a, b) => b.get('lastLocationUpdateTime') - a.get('lastLocationUpdateTime'));
  }
  const pageSize = Number.isInteger(p.pageSize) && p.pageSize > 0 ? p.pageSize : 10;
  const limit = Number.isInteger(p.limit) && p.limit > 0 ? p.limit : 1000;
  users = users.slice(0, limit);
  return [...users.slice(0, pageSize), ...users.slice(pageSize).map((u) => u.id)];
});

// getEventCount {userInfoId, lastUpdated} -> {inviteCount, publicCount}: upcoming events I am invited to (not yet
// accepted) and public ones near me (or with no place) of other hosts, new or changed since lastUpdated.
Parse.Cloud.define('getEventCount', async (request) => {
  const me = await c.caller(request, request.params.userInfoId);
  const since = request.params.lastUpdated instanceof Date ? request.params.lastUpdated : new Date(0);
  const upcoming = () => new Parse.Query('Event').greaterThanOrEqualTo('end', new Date());
  const accepted = (await upcoming().equalTo('Accepted', me).limit(1000).find(c.MASTER)).map((e) => e.id);
  const inviteCount = await upcoming().equalTo('Invited', me).notContainedIn('objectId', accepted)
    .greaterThan('updatedAt', since).count(c.MASTER);
  const open = () => upcoming().equalTo('isPublic', true).notEqualTo('Host', me).greaterThan('createdAt', since);
  const point = me.get('geoLocation');
  const publicQuery = point
    ? Parse.Query.or(open().withinMiles('geoLocation', point, NEARBY_MILES), open().doesNotExist('geoLocation'))
    : open();
  return { inviteCount, publicCount: await publicQuery.count(c.MASTER) };
});

// getDealsCount {userInfoId, deviceType, appVersion, lastUpdated} -> {count}: active deals new or changed since.
Parse.Cloud.define('getDealsCount', async (request) => {
  await c.caller(request, request.params.userInfoId);
  const since = request.params.lastUpdated instanceof Date ? request.params.lastUpdated : new Date(0);
  const count = await new Parse.Query('Deal').equalTo('active', true).greaterThan('updatedAt', since).count(c.MASTER);
  return { count };
});

// getLostFoundCount {userInfoId, lastUpdated} -> {lost, found}: reports still open, made since lastUpdated.
Parse.Cloud.define('getLostFoundCount', async (request) => {
  await c.caller(request, request.params.userInfoId);
  const since = request.params.lastUpdated instanceof Date ? request.params.lastUpdated : new Date(0);
  const count = (status) => new Parse.Query('LostFoundDog').equalTo('status', status).greaterThan('createdAt', since)
    .count(c.MASTER);
  return { lost: await count('lost'), found: await count('found') };
});
