// Cloud Code entry: loads every other cloud/*.js module (sorted); each area adds its own file.
'use strict';
const fs = require('fs');
const path = require('path');

for (const file of fs.readdirSync(__dirname).filter((f) => f.endsWith('.js') && f !== 'main.js').sort()) {
  require(path.join(__dirname, file));
}
