// Stand-in for the kundali server, which can't be had here. It answers FreeKundli's
// /kundali/kundalidetails.php with a kundli computed for a birth at Delhi, and draws its chart.
const http = require('http');
const A = require('astronomy-engine');

const SIGNS = ['Aries', 'Taurus', 'Gemini', 'Cancer', 'Leo', 'Virgo', 'Libra', 'Scorpio', 'Sagittarius', 'Capricorn', 'Aquarius', 'Pisces'];
const RULERS = ['Mars', 'Venus', 'Mercury', 'Moon', 'Sun', 'Mercury', 'Venus', 'Mars', 'Jupiter', 'Saturn', 'Saturn', 'Jupiter'];
const NAKSHATRAS = ['Ashwini', 'Bharani', 'Krittika', 'Rohini', 'Mrigashira', 'Ardra', 'Punarvasu', 'Pushya', 'Ashlesha',
  'Magha', 'Purva Phalguni', 'Uttara Phalguni', 'Hasta', 'Chitra', 'Swati', 'Vishakha', 'Anuradha', 'Jyeshtha',
  'Mula', 'Purva Ashadha', 'Uttara Ashadha', 'Shravana', 'Dhanishta', 'Shatabhisha', 'Purva Bhadrapada', 'Uttara Bhadrapada', 'Revati'];
const DASA_YEARS = {Ketu: 7, Venus: 20, Sun: 6, Moon: 10, Mars: 7, Rahu: 18, Jupiter: 16, Saturn: 19, Mercury: 17};
const DASA_LORDS = Object.keys(DASA_YEARS);
const LUCKY = {Sun: ['Ruby', 1, 'Sunday', 'Orange'], Moon: ['Pearl', 2, 'Monday', 'White'], Mars: ['Red Coral', 9, 'Tuesday', 'Red'],
  Mercury: ['Emerald', 5, 'Wednesday', 'Green'], Jupiter: ['Yellow Sapphire', 3, 'Thursday', 'Yellow'],
  Venus: ['Diamond', 6, 'Friday', 'Pink'], Saturn: ['Blue Sapphire', 8, 'Saturday', 'Blue']};
const PLANETS = {Su: 'Sun', Mo: 'Moon', Ma: 'Mars', Me: 'Mercury', Ju: 'Jupiter', Ve: 'Venus', Sa: 'Saturn'};
const LAT = 28.6139, LON = 77.2090, NAKSHATRA = 360 / 27, YEAR_MS = 365.25 * 864e5, RAD = Math.PI / 180;
// label places of the chart's houses 1..12 in a 300 square, house 1 at the top, then anticlockwise
const HOUSES = [[150, 70], [75, 20], [30, 62], [75, 145], [30, 212], [75, 262], [150, 220], [225, 262], [270, 212], [225, 145], [270, 62], [225, 20]];

const mod = (x, n) => ((x % n) + n) % n;
const sign = lon => Math.floor(lon / 30);

// The birth as a Date: dob DD/MM/YYYY and time HH:MM:SS, local time of Delhi (UTC+5:30); null where it doesn't exist
function birth(dob, time) {
  const d = /^(\d{1,2})\/(\d{1,2})\/(\d{4})$/.exec(dob || ''), t = /^(\d{1,2}):(\d\d):(\d\d)$/.exec(time || '');
  if (!d || !t) return null;
  const n = [d[3], d[2] - 1, d[1], t[1], t[2], t[3]].map(Number), local = new Date(Date.UTC(...n));
  const back = [local.getUTCFullYear(), local.getUTCMonth(), local.getUTCDate(), local.getUTCHours(), local.getUTCMinutes(), local.getUTCSeconds()];
  return back.join() === n.join() ? new Date(local - 5.5 * 36e5) : null;
}

// Sidereal (Lahiri) longitudes of the planets, the mean Rahu and Ketu and the ascendant at Delhi, and the Sun's tropical one
function positions(date) {
  const t = A.MakeTime(date), ayanamsa = 23.85 + 50.29 / 3600 * t.tt / 365.25;
  const sidereal = lon => mod(lon - ayanamsa, 360), p = {};
  for (const k in PLANETS) p[k] = sidereal(A.Ecliptic(A.GeoVector(PLANETS[k], date, true)).elon);
  p.sunTropical = mod(p.Su + ayanamsa, 360);
  p.Ra = sidereal(125.04452 - 1934.136261 * t.tt / 36525);
  p.Ke = mod(p.Ra + 180, 360);
  const lst = (A.SiderealTime(date) * 15 + LON) * RAD, eps = A.e_tilt(t).tobl * RAD;
  p.Asc = sidereal(Math.atan2(Math.cos(lst), -(Math.sin(lst) * Math.cos(eps) + Math.tan(LAT * RAD) * Math.sin(eps))) / RAD);
  return p;
}

function kundli(date) {
  const p = positions(date), asc = sign(p.Asc), moon = sign(p.Mo), star = Math.floor(p.Mo / NAKSHATRA);
  const lord = RULERS[asc], [gem, no, day, color] = LUCKY[lord];
  // the dasa of the birth star's lord runs for the part of the nakshatra the Moon has still to cross, then the next ones in turn
  let k = star % 9, years = (Date.now() - date) / YEAR_MS - DASA_YEARS[DASA_LORDS[k]] * (1 - p.Mo % NAKSHATRA / NAKSHATRA);
  while (years >= 0) years -= DASA_YEARS[DASA_LORDS[k = (k + 1) % 9]];
  return {
    'Ascendent(Lagan)': SIGNS[asc], 'Ascendent Lord': lord, 'Moon Sign(Rashi)': SIGNS[moon], 'Moon Sign Lord': RULERS[moon],
    'Birth Star(Nakshatra)': NAKSHATRAS[star], 'Birth Star Lord': DASA_LORDS[star % 9],
    'Lucky Gem': gem, 'Lucky No': no, 'Lucky Day': day, 'Lucky Color': color,
    'Sun Sign (As per western system)': SIGNS[sign(p.sunTropical)],
    'Current Vimshottari Dasa': DASA_LORDS[k],
    'Manglik': [1, 2, 4, 7, 8, 12].includes(mod(sign(p.Ma) - asc, 12) + 1) ? 'Yes' : 'No',
    'Currently Under SadeSati': [11, 0, 1].includes(mod(sign(positions(new Date()).Sa) - moon, 12)) ? 'Yes' : 'No',
  };
}

// The North Indian chart as SVG: each house shows its sign's number and under it the planets in it, two a row
function chart(date) {
  const p = positions(date), asc = sign(p.Asc), rows = HOUSES.map(() => []);
  for (const k of [...Object.keys(PLANETS), 'Ra', 'Ke']) rows[mod(sign(p[k]) - asc, 12)].push(k);
  return '<svg xmlns="http://www.w3.org/2000/svg" viewBox="0 0 300 300" font-family="sans-serif" font-size="11" text-anchor="middle">'
    + '<path d="M1 1H299V299H1ZM1 1L299 299M299 1L1 299M150 1L299 150L150 299L1 150Z" fill="#fffbe8" stroke="#a33" stroke-width="2"/>'
    + HOUSES.map(([x, y], h) => `<text x="${x}" y="${y}" fill="#a33">${mod(asc + h, 12) + 1}</text>`
      + (rows[h].join(' ').match(/\S+( \S+)?/g) || []).map((row, i) => `<text x="${x}" y="${y + 13 * (i + 1)}">${row}</text>`).join('')).join('') + '</svg>';
}

http.createServer((req, res) => {
  const url = new URL(req.url, 'http://' + req.headers.host), q = url.searchParams, date = birth(q.get('dob'), q.get('time'));
  if (url.pathname === '/kundali/kundalidetails.php') {
    const c = date && kundli(date);
    if (c) c.image = 'http://' + req.headers.host + '/kundali/chart.svg?' + new URLSearchParams({dob: q.get('dob'), time: q.get('time')});
    res.writeHead(200, {'Content-Type': 'application/json'});
    res.end(JSON.stringify(c ? {ProductKundali: [c]} : {error: 'no such birth'}));
  } else if (url.pathname === '/kundali/chart.svg' && date) {
    res.writeHead(200, {'Content-Type': 'image/svg+xml'});
    res.end(chart(date));
  } else {
    res.writeHead(404);
    res.end();
  }
}).listen(8080, '127.0.0.1');
