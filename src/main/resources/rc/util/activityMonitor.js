/* Keeps the session alive while the user is active: every minute it reports the user's last
   activity (POST /session?offset=<ms since>), or, without activity, asks for the time left
   (GET /session) and reloads the page once the session is over, which leads to the login. */
(function () {
  'use strict';

  var PERIOD = 60000,
      lastActivity = 0;

  function send(method, url) {
    var xhr = new XMLHttpRequest();
    xhr.open(method, url);
    xhr.onload = function () {
      if (xhr.status === 200 && parseInt(xhr.responseText, 10) <= 0) {
        window.location.reload();
      }
    };
    xhr.send();
  }

  function check() {
    if (lastActivity) {
      send('POST', '/session?offset=' + (Date.now() - lastActivity));
      lastActivity = 0;
    } else {
      send('GET', '/session');
    }
  }

  window.activityMonitor = {
    start: function () {
      ['mousedown', 'keydown', 'touchstart', 'wheel'].forEach(function (type) {
        document.addEventListener(type, function () { lastActivity = Date.now(); }, true);
      });
      window.setInterval(check, PERIOD);
    }
  };
}());
