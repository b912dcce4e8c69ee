// Stand-in for Google's Directions web service (maps/api/directions/json), which can't be reached here.
// It has no street map: a walking route goes along the meridian from the origin to the destination's
// latitude, then along that parallel to the destination (at most two steps), answered in the JSON fields
// the app reads (model/Route): routes[0].overview_polyline, legs[0].distance/duration and the steps.
'use strict';
const express = require('express');

const router = express.Router();
const WALK_METERS_PER_SECOND = 5000 / 3600;
const EARTH_RADIUS_METERS = 6371008.8;
const POINT_EVERY_METERS = 20; // the polylines carry a point at least this often

function parseLatLng(text) {
  const parts = String(text || '').split(',').map(Number);
  if (parts.length !== 2 || !parts.every(Number.isFinite) || Math.abs(parts[0]) > 90 || Math.abs(parts[1]) > 180) {
    return null;
  }
  return { lat: parts[0], lng: parts[1] };
}

function meters(a, b) {
  const rad = Math.PI / 180;
  const dLat = (b.lat - a.lat) * rad;
  const dLng = (b.lng - a.lng) * rad;
  const h = Math.sin(dLat / 2) ** 2 + Math.cos(a.lat * rad) * Math.cos(b.lat * rad) * Math.sin(dLng / 2) ** 2;
  return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(h)));
}

// Google's encoded polyline format.
function encode(points) {
  let lastLat = 0;
  let lastLng = 0;
  let out = '';
  const value = (v) => {
    let n = v < 0 ? ~(v << 1) : v << 1;
    while (n >= 0x20) {
      out += String.fromCharCode((0x20 | (n & 0x1f)) + 63);
      n >>= 5;
    }
    out += String.fromCharCode(n + 63);
  };
  points.forEach((p) => {
    const lat = Math.round(p.lat * 1e5);
    const lng = Math.round(p.lng * 1e5);
    value(lat - lastLat);
    value(lng - lastLng);
    lastLat = lat;
    lastLng = lng;
  });
  return out;
}

function along(a, b) {
  const n = Math.max(1, Math.ceil(meters(a, b) / POINT_EVERY_METERS));
  return Array.from({ length: n + 1 }, (_, i) => ({ lat: a.lat + (b.lat - a.lat) * i / n, lng: a.lng + (b.lng - a.lng) * i / n }));
}

function text(distance, seconds) {
  const minutes = Math.max(1, Math.round(seconds / 60));
  return {
    distance: { text: distance < 1000 ? `${Math.round(distance)} m` : `${(distance / 1000).toFixed(1)} km`, value: Math.round(distance) },
    duration: { text: `${minutes} min${minutes === 1 ? '' : 's'}`, value: Math.round(seconds) },
  };
}

function step(a, b, instructions, maneuver) {
  const distance = meters(a, b);
  return Object.assign(text(distance, distance / WALK_METERS_PER_SECOND), {
    start_location: a, end_location: b, html_instructions: instructions, travel_mode: 'WALKING',
    polyline: { points: encode(along(a, b)) }, maneuver,
  });
}

function walkingRoute(origin, destination) {
  const corner = { lat: destination.lat, lng: origin.lng };
  const north = destination.lat > origin.lat;
  const east = destination.lng > origin.lng;
  const steps = [];
  if (meters(origin, corner) > 0) steps.push(step(origin, corner, `Head <b>${north ? 'north' : 'south'}</b>`));
  if (meters(corner, destination) > 0 || steps.length === 0) {
    const heading = east ? 'east' : 'west';
    const turn = steps.length === 0 ? undefined : (north === east ? 'turn-right' : 'turn-left');
    steps.push(step(steps.length ? corner : origin, destination,
      turn ? `Turn <b>${turn.slice(5)}</b> toward <b>${heading}</b>` : `Head <b>${heading}</b>`, turn));
  }
  const points = [origin].concat(...steps.map((s) => along(s.start_location, s.end_location).slice(1)));
  const distance = steps.reduce((sum, s) => sum + s.distance.value, 0);
  const leg = Object.assign(text(distance, distance / WALK_METERS_PER_SECOND), {
    start_location: origin, end_location: destination, steps,
  });
  return { summary: 'Walking route', legs: [leg], overview_polyline: { points: encode(points) } };
}

// GET maps/api/directions/json?origin=lat,lng&destination=lat,lng&mode=walking
router.get('/maps/api/directions/json', (req, res) => {
  const origin = parseLatLng(req.query.origin);
  const destination = parseLatLng(req.query.destination);
  if (!origin || !destination) {
    res.json({ status: 'INVALID_REQUEST', error_message: 'origin and destination must be "lat,lng"', routes: [] });
    return;
  }
  res.json({ status: 'OK', routes: [walkingRoute(origin, destination)] });
});

module.exports = router;
