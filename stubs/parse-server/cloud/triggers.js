// Fields the app reads but never writes, kept by the server (backend.md §1.10).
'use strict';
const c = require('./common');

// DogInfo: the list thumbnail is the profile photo (no image library here to make a smaller one);
// ownerName (a sort key of the pack and friend lists) is the owner's first name.
Parse.Cloud.beforeSave('DogInfo', async (request) => {
  const dog = request.object;
  if (dog.dirty('profileImageFile') && !dog.dirty('profileThumbnailFile')) {
    dog.set('profileThumbnailFile', dog.get('profileImageFile'));
  }
  if (dog.dirty('owner') && dog.get('owner')) {
    const owner = await dog.get('owner').fetch(c.MASTER);
    dog.set('ownerName', owner.get('firstname') || '');
  }
});

// UserInfo: the owner's thumbnail is the profile photo.
Parse.Cloud.beforeSave('UserInfo', (request) => {
  const info = request.object;
  if (info.dirty('profileImageFile') && !info.dirty('profileThumbnailFile')) {
    info.set('profileThumbnailFile', info.get('profileImageFile'));
  }
});

// The extra photos of a dog are shown by their thumbnail: without a resizer the photo itself stands in.
Parse.Cloud.beforeSave('DogPhoto', (request) => {
  const photo = request.object;
  if (!photo.get('thumbnailFile') && photo.get('imageFile')) photo.set('thumbnailFile', photo.get('imageFile'));
});
