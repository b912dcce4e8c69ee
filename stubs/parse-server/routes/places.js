// Stand-in for Google's Places web service (autocomplete and details), written for this project: Google can't be
// reached here. It answers the two calls the app makes (retrofit/ApiInterface) from the small place list below,
// in Google's JSON shapes: a prediction matches when every typed word starts a word of the place's description.
'use strict';
const express = require('express');

const PLACES = [
  ['Millennium Park', 'Millennium Park, Chicago, IL, USA', 41.8826, -87.6226],
  ['Lincoln Park', 'Lincoln Park, Chicago, IL, USA', 41.9214, -87.6513],
  ['Navy Pier', 'Navy Pier, 600 E Grand Ave, Chicago, IL, USA', 41.8917, -87.6086],
  ['Chicago', 'Chicago, IL, USA', 41.8781, -87.6298],
  ['Evanston', 'Evanston, IL, USA', 42.0451, -87.6877],
  ['Central Park', 'Central Park, New York, NY, USA', 40.7829, -73.9654],
  ['Brooklyn', 'Brooklyn, NY, USA', 40.6782, -73.9442],
  ['New York', 'New York, NY, USA', 40.7128, -74.0060],
  ['Golden Gate Park', 'Golden Gate Park, San Francisco, CA, USA', 37.7694, -122.4862],
  ['San Francisco', 'San Francisco, CA, USA', 37.7749, -122.4194],
  ['San Diego', 'San Diego, CA, USA', 32.7157, -117.1611],
  ['Austin', 'Austin, TX, USA', 30.2672, -97.7431],
  ['Zilker Park', 'Zilker Park, Austin, TX, USA', 30.2670, -97.7729],
  ['Seattle', 'Seattle, WA, USA', 47.6062, -122.3321],
  ['Boston Common', 'Boston Common, Boston, MA, USA', 42.3550, -71.0656],
].map(([name, description, lat, lng], i) => ({ id: `place-${i + 1}`, name, description, lat, lng }));

const words = (text) => text.toLowerCase().split(/[^a-z0-9]+/).filter(Boolean);

function matches(place, input) {
  const placeWords = words(place.description);
  return words(input).every((w) => placeWords.some((p) => p.startsWith(w)));
}

const router = express.Router();

router.get('/maps/api/place/autocomplete/json', (req, res) => {
  if (!req.query.key) return res.json({ status: 'REQUEST_DENIED', error_message: 'The provided API key is invalid.', predictions: [] });
  const input = String(req.query.input || '');
  if (!input.trim()) return res.json({ status: 'INVALID_REQUEST', predictions: [] });
  const predictions = PLACES.filter((p) => matches(p, input)).slice(0, 5)
    .map((p) => ({ description: p.description, place_id: p.id }));
  res.json({ status: predictions.length ? 'OK' : 'ZERO_RESULTS', predictions });
});

router.get('/maps/api/place/details/json', (req, res) => {
  if (!req.query.key) return res.json({ status: 'REQUEST_DENIED', error_message: 'The provided API key is invalid.' });
  if (!req.query.place_id) return res.json({ status: 'INVALID_REQUEST' });
  const place = PLACES.find((p) => p.id === req.query.place_id);
  if (!place) return res.json({ status: 'NOT_FOUND' });
  res.json({ status: 'OK', result: { name: place.name, geometry: { location: { lat: place.lat, lng: place.lng } } } });
});

module.exports = router;
