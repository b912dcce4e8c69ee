// Local Parse Server for the app (Parse Server on express, PostgreSQL + PostGIS), started by start.sh.
//   /parse   the Parse API (Cloud Code from cloud/main.js)
//   /static  files under public/
//   /google  every routes/*.js module (an express Router each): stand-ins for Google's web services
'use strict';
const fs = require('fs');
const path = require('path');

const port = Number(process.env.PORT || 1337);
const dataDir = path.resolve(process.env.DATA_DIR || path.join(__dirname, '.data'));
const serverURL = `http://127.0.0.1:${port}/parse`;

// Parse Server's logs/ and FileSystemAdapter's files/ are made relative to the working dir: use the data dir.
fs.mkdirSync(dataDir, { recursive: true });
process.chdir(dataDir);
const express = require('express');
const { ParseServer, FileSystemAdapter } = require('parse-server');

async function main() {
  const server = new ParseServer({
    databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5433/parse',
    appId: 'ralmeria',
    clientKey: 'ralmeria-client-key',
    masterKey: process.env.MASTER_KEY || 'ralmeria-master-key',
    serverURL,
    publicServerURL: serverURL,
    appName: 'RalmeRia',
    allowClientClassCreation: true,
    filesAdapter: new FileSystemAdapter(),
    emailAdapter: require('./mail-adapter'),
    passwordPolicy: { resetPasswordSuccessOnInvalidEmail: false }, // a reset for an unknown address is an error
    cloud: path.join(__dirname, 'cloud', 'main.js'),
  });
  await server.start();

  const app = express();
  // Parse Server's "does not exist" answer to a reset (101) omits the address; the app looks for it in the message.
  app.use('/parse/requestPasswordReset', (req, res, next) => {
    const json = res.json.bind(res);
    res.json = (body) => json(body && body.code === 101
      ? { code: 205, error: `No user found with email ${req.body && req.body.email}` } : body); // EMAIL_NOT_FOUND
    next();
  });
  app.use('/parse', server.app);

  // The news tab lists the feeds of the active RSSSource rows: this server's own dog-news feed is one of them.
  const newsURL = serverURL.replace(/\/parse$/, '/static/news/dog-news.xml');
  if (!(await new Parse.Query('RSSSource').equalTo('url', newsURL).first({ useMasterKey: true }))) {
    const acl = new Parse.ACL();
    acl.setPublicReadAccess(true);
    await new Parse.Object('RSSSource', { url: newsURL, active: true, ACL: acl }).save(null, { useMasterKey: true });
  }

  app.use('/static', express.static(path.join(__dirname, 'public')));
  const routesDir = path.join(__dirname, 'routes');
  for (const file of fs.readdirSync(routesDir).filter((f) => f.endsWith('.js')).sort()) {
    app.use('/google', require(path.join(routesDir, file)));
    console.log(`mounted routes/${file} under /google`);
  }
  app.listen(port, '127.0.0.1', () => console.log(`parse-server listening on ${serverURL}`))
    .on('error', (e) => { console.error(e); process.exit(1); });
}

main().catch((e) => { console.error(e); process.exit(1); });
