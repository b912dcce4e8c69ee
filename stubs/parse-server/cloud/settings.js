// Settings: delete my account (deleteUser) and the deals list (getDeals).
// Deal {title, description, photo, link, active} is written by the staff (no function creates it); home's
// getDealsCount counts the same rows.
'use strict';
const c = require('./common');

// deleteUser {id: the caller's _User id}: removes the user's data, then the _User (its sessions go with it).
// A repeated call after success fails on the lost session and changes nothing.
Parse.Cloud.define('deleteUser', async (request) => {
  const { id } = request.params;
  if (!id) throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'id is required');
  if (!request.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'not logged in');
  if (request.user.id !== id) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'only your own account');
  const user = await request.user.fetch(c.MASTER);
  const me = user.get('userInfoPointer');
  const all = (query) => query.limit(10000).find(c.MASTER);
  const involving = (className) => Parse.Query.or(
    new Parse.Query(className).equalTo('from', me), new Parse.Query(className).equalTo('to', me));

  if (me) {
    const dogs = await all(new Parse.Query('DogInfo').equalTo('owner', me));
    const photos = await all(new Parse.Query('DogPhoto').containedIn('dogInfoId', dogs.map((dog) => dog.id)));
    const posts = await all(Parse.Query.or(new Parse.Query('SocialPost').equalTo('fromUserInfo', me),
      new Parse.Query('SocialPost').equalTo('toUserInfo', me)));
    const events = await all(involving('UnreadEvent'));
    const rows = [];
    for (const className of ['PackRequest', 'PlayInvite', 'FriendMatch']) rows.push(...await all(involving(className)));
    const blocks = await all(Parse.Query.or(new Parse.Query('BlockedUsers').equalTo('blockedBy', me),
      new Parse.Query('BlockedUsers').equalTo('blockedTo', me.id)));

    // Others keep no trace of me: their user relations, their packs (my dogs), my likes on their posts.
    const changed = [];
    for (const key of ['blockedUsers', 'blockedByUsers', 'followerUsers']) {
      for (const other of await all(new Parse.Query('UserInfo').equalTo(key, me))) {
        other.relation(key).remove(me);
        changed.push(other);
      }
    }
    for (const dog of dogs) {
      for (const other of await all(new Parse.Query('UserInfo').equalTo('myPacks', dog))) {
        other.relation('myPacks').remove(dog);
        changed.push(other);
      }
    }
    for (const post of await all(new Parse.Query('SocialPost').containsAll('likedBy', [me.id]))) {
      const likers = post.get('likedBy').filter((liker) => liker !== me.id);
      post.set('likedBy', likers);
      post.set('likeCount', likers.length);
      changed.push(post);
    }
    for (const object of changed) await object.save(null, c.MASTER); // one by one: the same UserInfo may recur

    const images = events.map((event) => event.get('image')).filter(Boolean);
    await Parse.Object.destroyAll([...photos, ...posts, ...events, ...images, ...rows, ...blocks, ...dogs, me], c.MASTER);
  }
  const installations = await all(new Parse.Query(Parse.Installation).equalTo('userPointer', user));
  installations.forEach((installation) => installation.unset('userPointer'));
  await Parse.Object.saveAll(installations, c.MASTER);
  await user.destroy(c.MASTER);
});

// getDeals {userInfoId, appVersion, deviceType} -> {deals: [Deal]}: the active deals, newest first.
Parse.Cloud.define('getDeals', async (request) => {
  const me = await c.userInfoOf(request);
  if (request.params.userInfoId !== me.id) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'userInfoId is not the caller');
  }
  const deals = await new Parse.Query('Deal').equalTo('active', true).descending('updatedAt').limit(1000).find(c.MASTER);
  return { deals };
});
