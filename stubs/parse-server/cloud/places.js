// Places: the server keeps each place's average rating (PointofIntrest.Rating) from the POIRating rows the app saves.
// POIRating {POI: place id string, User: _User id string, Rating: 1-5}; one row per user and place (the app updates it).
'use strict';
const c = require('./common');

Parse.Cloud.beforeSave('POIRating', async (request) => {
  const rating = request.object;
  const value = rating.get('Rating');
  if (typeof value !== 'number' || value < 1 || value > 5) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Rating must be a number from 1 to 5');
  }
  if (!rating.get('POI') || !rating.get('User')) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'POI and User are required');
  }
  await new Parse.Query('PointofIntrest').get(rating.get('POI'), c.MASTER); // 101 when the place does not exist
  if (!request.original) { // a new row
    const same = await new Parse.Query('POIRating').equalTo('POI', rating.get('POI'))
      .equalTo('User', rating.get('User')).first(c.MASTER);
    if (same) throw new Parse.Error(Parse.Error.DUPLICATE_VALUE, 'this user already rated this place');
  }
});

// Recomputes the mean of the place's ratings and stores it on the place (unset when none is left).
async function updateAverage(placeId) {
  const ratings = await new Parse.Query('POIRating').equalTo('POI', placeId).limit(10000).find(c.MASTER);
  const place = await new Parse.Query('PointofIntrest').get(placeId, c.MASTER).catch(() => null);
  if (!place) return;
  if (ratings.length === 0) {
    place.unset('Rating');
  } else {
    place.set('Rating', ratings.reduce((sum, r) => sum + r.get('Rating'), 0) / ratings.length);
  }
  await place.save(null, c.MASTER);
}

Parse.Cloud.afterSave('POIRating', (request) => updateAverage(request.object.get('POI')));
Parse.Cloud.afterDelete('POIRating', (request) => updateAverage(request.object.get('POI')));
