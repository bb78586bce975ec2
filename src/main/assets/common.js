// Shared by the tab pages. What the app sends was URL-encoded (a space arrives as "+"), so it is
// decoded before it is shown; messages and ad links go back to the app through "Android".
function decodeRsp(s) {
    return decodeURIComponent(String(s).replace(/\+/g, ' '));
}

function show(id, html) {
    var e = document.getElementById(id);
    e.innerHTML = html;
    e.style.display = 'block';
}

// The answer; on the pages whose body has class "echo" it is followed by "|" and the ad markup.
function rspData(s) {
    var text = decodeRsp(s), bar = text.indexOf('|');
    if (document.body.className == 'echo' && bar >= 0) {
        show('ads', text.substring(bar + 1));
        text = text.substring(0, bar);
    }
    document.getElementById('form').style.display = 'none';
    show('result', text + '<p><a href="#" onclick="reload(); return false;">XEM TIẾP CHO NGƯỜI KHÁC</a></p>');
}

function insertAds(s) {
    show('ads', decodeRsp(s));
}

// Tabs 2 to 5: the chosen position and its meaning, as one line.
function submitPosition() {
    var s = document.getElementById('vitri');
    Android.submitForm('Nốt ruồi ở ' + s.options[s.selectedIndex].text.toLowerCase() + ': ' + s.value + '.');
}

// Tabs 6 to 10: the birth date and the day looked at, as a query string.
function submitDates() {
    var names = ['ngay', 'thang', 'nam', 'ngayb', 'thangb', 'namb'], query = [];
    for (var i = 0; i < names.length; i++) {
        query.push(names[i] + '=' + encodeURIComponent(document.getElementById(names[i]).value));
    }
    Android.submitForm(query.join('&'));
}

function today() {
    var d = new Date();
    document.getElementById('ngayb').value = d.getDate();
    document.getElementById('thangb').value = d.getMonth() + 1;
    document.getElementById('namb').value = d.getFullYear();
}

function reload() {
    Android.reload();
}

function alert(mess) {
    Android.alert(mess);
}

function openMolUrl(url) {
    Android.openMolUrl(url);
}
