/* Calls from the stand-in's pages into the JavaScript bridges the app registers on its web views
   (addJavascriptInterface names: BookAccess, UserAccess, SettingAccess, UpgradeAccess, MissionAccess,
   MenuAccess, FrontiaAccess, InnerAccess, SysAccess, and "lite" for the reading history).
   Outside the app (a desktop browser) the bridges are missing and the page says so. */
var historyBridge = window.lite;
function bridge(name) {
  return typeof window[name] !== 'undefined' && window[name] !== null ? window[name] : null;
}
function say(text) {
  var box = document.getElementById('status');
  if (box) { box.textContent = text; }
}
function call(name, method, arg) {
  var b = bridge(name);
  if (!b || typeof b[method] === 'undefined') {
    say('Open this page in the app to use ' + name + '.' + method);
    return null;
  }
  return arguments.length > 2 ? b[method](arg) : b[method]();
}
function stat(eventId, extra) {
  if (bridge('FrontiaAccess')) { FrontiaAccess.tongji(JSON.stringify({eventid: String(eventId), extra: extra || ''})); }
}
function addBook(bookId, bookInfoJson) {
  call('BookAccess', 'addbook', JSON.stringify({bookid: String(bookId), siteid: '1', bookinfo: bookInfoJson}));
  say('Added to the shelf.');
}
function removeBook(bookId) {
  call('BookAccess', 'removebook', JSON.stringify({bookid: String(bookId)}));
}
function readBook(bookId, chapterId, title) {
  call('BookAccess', 'readbook', JSON.stringify({bookid: String(bookId), siteid: '1', chapterid: String(chapterId), title: title}));
}
function readInfo(bookId) {
  var info = call('BookAccess', 'getreadinfo', JSON.stringify({bookid: String(bookId)}));
  return info ? JSON.parse(info) : null;
}
function bookMenu(bookId) {
  call('BookAccess', 'showbookmenu', JSON.stringify({bookid: String(bookId)}));
}
function shareBook(bookId, name, cover, intro) {
  var info = JSON.stringify({bookid: String(bookId), bookname: name, bookimg: cover, bookintroduce: intro});
  call('MissionAccess', 'setbookshareinfo', info);
  call('MissionAccess', 'bookshare', info);
}
function showMenu(type, url) {
  call('MenuAccess', 'showmenu', JSON.stringify({type: type, url: url}));
}
function userInfo() {
  var text = call('UserAccess', 'getuserinfo');
  return text ? JSON.parse(text) : null;
}
function cacheInfo() {
  var text = call('SettingAccess', 'getcacheinfo');
  return text ? JSON.parse(text) : null;
}
function readHistory() {
  if (historyBridge && typeof historyBridge.readhistory !== 'undefined') { historyBridge.readhistory(); }
  else { call('UpgradeAccess', 'readhistory'); }
}
function back() {
  if (bridge('InnerAccess')) { InnerAccess.urlback(JSON.stringify({})); } else { history.back(); }
}
/* Called back by the app. */
function reloadurl(url) { location.href = url; }
(function () {
  var util = {
    clearcachefinish: function () { say('Cache cleared.'); showCache(); },
    clearhisfinish: function () { say('History cleared.'); }
  };
  if (window.lite) { try { window.lite.util = util; } catch (e) { } } else { window.lite = {util: util}; }
})();
function showCache() {
  var box = document.getElementById('cache');
  var info = cacheInfo();
  if (box && info) { box.textContent = info.CacheSize; }
}
