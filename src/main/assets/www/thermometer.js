// The thermometer page: shows the readings that the activity sends to loadsharedpref() and
// drives the activity through its bridge, Android.
var unit = 'C', switch1 = 'on', switch2 = 'on';

function byId(id) {
	return document.getElementById(id);
}

// A temperature in degrees Celsius, or n.a., shown in the chosen unit.
function temperature(celsius) {
	if (celsius == 'n.a.')
		return celsius;
	if (unit == 'F')
		return (Math.round((celsius * 9 / 5 + 32) * 10) / 10) + ' °F';
	return celsius + ' °C';
}

// s: battery, device, ambient, unit, switch 1, switch 2, network, latitude, longitude.
function loadsharedpref(s) {
	var f = s.split(',');
	unit = f[3];
	switch1 = f[4];
	switch2 = f[5];
	byId('battery').textContent = temperature(f[0]);
	byId('device').textContent = temperature(f[1]);
	byId('ambient').textContent = temperature(f[2]);
	byId('location').textContent = f[7] == 'null' ? 'n.a.' : f[7] + ', ' + f[8];
	byId('network').textContent = f[6];
	byId('locationline').style.display = switch1 == 'on' ? '' : 'none';
	byId('networkline').style.display = switch2 == 'on' ? '' : 'none';
	byId('unit').textContent = unit == 'C' ? '°C → °F' : '°F → °C';
	byId('switch1').textContent = 'Location ' + (switch1 == 'on' ? 'off' : 'on');
	byId('switch2').textContent = 'Network ' + (switch2 == 'on' ? 'off' : 'on');
}

function other(value, a, b) {
	return value == a ? b : a;
}

function save(newUnit, newSwitch1, newSwitch2) {
	Android.SaveSPfromHTML(newUnit + ',' + newSwitch1 + ',' + newSwitch2);
	Android.FromHtmlLoad();
}

function showMenu() {
	var menu = byId('menu');
	if (menu.style.display == 'block') {
		menu.style.display = 'none';
		Android.ShowInterstitalAdd();
	} else
		menu.style.display = 'block';
}

function exit() {
	byId('ask').style.display = 'block';
}

window.onload = function () {
	document.body.innerHTML =
		'<h1>Thermometer</h1>' +
		'<p>Battery: <b id="battery">n.a.</b></p>' +
		'<p>Device: <b id="device">n.a.</b></p>' +
		'<p>Ambient: <b id="ambient">n.a.</b></p>' +
		'<p id="locationline">Location: <b id="location">n.a.</b></p>' +
		'<p id="networkline">Network: <b id="network">n.a.</b></p>' +
		'<div id="menu" class="box">' +
		'<button id="unit" onclick="save(other(unit, \'C\', \'F\'), switch1, switch2)">°C → °F</button>' +
		'<button id="switch1" onclick="save(unit, other(switch1, \'on\', \'off\'), switch2)">Location off</button>' +
		'<button id="switch2" onclick="save(unit, switch1, other(switch2, \'on\', \'off\'))">Network off</button>' +
		'<button onclick="Android.shareToFaceBook()">Share</button>' +
		'<button onclick="Android.MyFunctioMarket(\'market://details?id=pocket.thermometer.lite\')">Rate</button>' +
		'<button onclick="Android.ExitGame()">Exit</button>' +
		'<button onclick="showMenu()">Close</button></div>' +
		'<div id="ask" class="box"><p>Leave the thermometer?</p>' +
		'<button onclick="Android.ExitGameSmall()">Yes</button>' +
		'<button onclick="byId(\'ask\').style.display = \'none\'">No</button></div>';
	Android.FromHtmlLoad();
	setInterval(function () { Android.FromHtmlLoad(); }, 3000);
};
