// Stand-in mail adapter: there is no mail service here, so every mail Parse Server would send
// (password reset, verification, Cloud Code sends) is recorded as a row of the class EmailLog
// {to, subject, text, time} instead of being sent. Tests read EmailLog with the master key.
'use strict';

function sendMail({ to, subject, text }) {
  const Parse = global.Parse;
  const mail = new Parse.Object('EmailLog');
  mail.setACL(new Parse.ACL()); // master key only
  return mail.save({ to, subject, text, time: new Date() }, { useMasterKey: true })
    .then(() => console.log(`mail recorded: to=${to} subject=${JSON.stringify(subject)}`));
}

module.exports = { sendMail };
