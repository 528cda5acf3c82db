// Stands in for the game's servers on this machine: the REST API under /api (Basic auth with the
// seeded users' email and password), the news feeds under /rss, and socket.io live scores
// (event match_update). Data lives in memory; POST /reset puts the seed back, POST /live pushes
// a live score list to every connected app. Port: PORT, default 8771.
const http = require('http');
const { Server } = require('socket.io');

const PORT = Number(process.env.PORT || 8771);
const BASE = `http://127.0.0.1:${PORT}`;
const HOUR = 3600 * 1000;
const iso = (ms) => new Date(ms).toISOString().replace(/\.\d{3}Z$/, 'Z');
// A one-pixel grey PNG for pictures.
const PNG = Buffer.from('iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGPo6OgAAAM0AZnBrMCxAAAAAElFTkSuQmCC', 'base64');

let db;
let live = [];

function seed() {
  const now = Date.now();
  const team = (id, name, iso3) => ({ id, name, iso: iso3, flag_url: `${BASE}/img/flag/${iso3}.png` });
  const teams = [team(1, 'Spain', 'esp'), team(2, 'Portugal', 'por'), team(3, 'Morocco', 'mar'), team(4, 'Iran', 'irn'),
    team(5, 'Brazil', 'bra'), team(6, 'Switzerland', 'sui'), team(7, 'Costa Rica', 'crc'), team(8, 'Serbia', 'srb')];
  const groupA = { id: 1, letter: 'A' }, groupB = { id: 2, letter: 'B' };
  const groups = { id: 1, name: 'group_stage', number: 1 }, r16 = { id: 2, name: 'round_of_16', number: 2 };
  const match = (id, l, v, group, phase, offset, extra) => Object.assign({
    id, number: id, date: iso(now + offset), local: l && teams[l - 1], visitor: v && teams[v - 1],
    group, phase, status: '', local_goals: -1, visitor_goals: -1, api_id: String(9000 + id),
    live_local_goals: 0, live_visitor_goals: 0, stadium: { id: 1 },
  }, extra);
  db = {
    users: [
      { id: 1, first_name: 'Ana', last_name: 'Garcia', email: 'ana@example.com', password: 'secret', show_ad: true },
      { id: 2, first_name: 'Ben', last_name: 'Lee', email: 'ben@example.com', password: 'secret' },
      { id: 3, first_name: 'Carla', last_name: 'Diaz', email: 'carla@example.com', password: 'secret' },
      { id: 4, first_name: 'Dan', last_name: 'Smith', email: 'dan@example.com', password: 'secret' },
    ],
    friends: { 1: [2, 3, 4], 2: [1], 3: [1], 4: [1] },
    matches: [
      match(1, 1, 2, groupA, groups, -48 * HOUR, { status: 'FT', local_goals: 3, visitor_goals: 3 }),
      match(2, 5, 6, groupB, groups, -0.5 * HOUR, { status: "35'", live_local_goals: 1 }),
      match(3, 3, 4, groupA, groups, 24 * HOUR),
      match(4, 7, 8, groupB, groups, 26 * HOUR),
      match(5, 1, 3, groupA, groups, 48 * HOUR),
      match(6, 5, 7, groupB, groups, 50 * HOUR),
      match(7, null, null, null, r16, 240 * HOUR, { local_label: '1A', visitor_label: '2B' }),
    ],
    forecasts: [
      { id: 1, user_id: 1, match_id: 1, local_goals: 3, visitor_goals: 3 },
      { id: 2, user_id: 2, match_id: 1, local_goals: 2, visitor_goals: 1 },
      { id: 3, user_id: 3, match_id: 1, local_goals: 1, visitor_goals: 1 },
    ],
    parties: [
      { id: 1, name: 'Office pool', text: 'Work friends', is_public: false, is_knockout: true, admin_id: 1, users: [1, 2, 3] },
      { id: 2, name: 'Family', text: '', is_public: false, is_knockout: false, admin_id: 2, users: [2, 1] },
      { id: 3, name: 'World Fans', text: 'Open to everyone', is_public: true, is_knockout: false, admin_id: 4, users: [4] },
      { id: 4, name: 'Madrid Supporters', text: '', is_public: true, is_knockout: false, admin_id: 3, users: [3] },
    ],
    posts: [
      { id: 1, party_id: 1, user_id: 2, text: 'What a draw!', created: iso(now - 2 * HOUR) },
      { id: 2, party_id: 1, user_id: 1, text: 'Called it exactly.', created: iso(now - HOUR) },
    ],
    installations: [],
    nextId: 100,
  };
  live = [];
}

const started = (m) => Date.parse(m.date) <= Date.now() + 5 * 60 * 1000;
const finished = (m) => m.status === 'FT';

// 3 points for the exact score, 1 for the right winner or draw.
function points(f) {
  const m = db.matches.find((x) => x.id === f.match_id);
  if (!m || !finished(m)) return 0;
  if (m.local_goals === f.local_goals && m.visitor_goals === f.visitor_goals) return 3;
  return Math.sign(m.local_goals - m.visitor_goals) === Math.sign(f.local_goals - f.visitor_goals) ? 1 : 0;
}
const forecastJson = (f) => Object.assign({}, f, { points: points(f) });
const userPoints = (id) => db.forecasts.filter((f) => f.user_id === id).reduce((s, f) => s + points(f), 0);
const rank = (id, ids) => 1 + ids.filter((o) => userPoints(o) > userPoints(id)).length;
const byPoints = (ids) => ids.slice().sort((a, b) => userPoints(b) - userPoints(a) || a - b);

function userJson(u, full) {
  const out = { id: u.id, first_name: u.first_name, last_name: u.last_name, full_name: u.full_name || `${u.first_name} ${u.last_name}`,
    image_url: null, points: userPoints(u.id) };
  if (full) {
    const circle = [u.id].concat(db.friends[u.id] || []);
    Object.assign(out, { email: u.email, show_ad: !!u.show_ad, global_ranking: rank(u.id, db.users.map((x) => x.id)),
      friends_ranking: rank(u.id, circle), forecasts: db.forecasts.filter((f) => f.user_id === u.id).map(forecastJson) });
  }
  return out;
}

function partyJson(p, me) {
  const n = p.users.length;
  return { id: p.id, name: p.name, text: p.text, is_public: p.is_public, is_knockout: p.is_knockout, admin_id: p.admin_id,
    user_count: n, image_url: null, user_rank: p.users.includes(me.id) ? rank(me.id, p.users) : 0,
    info: n === 1 ? 'add_friends_to_party' : `${n} players` };
}

function page(list, query) {
  const size = 20, n = Math.max(1, Number(query.get('page')) || 1);
  return { items: list.slice((n - 1) * size, n * size) };
}

class HttpError extends Error { constructor(code, msg) { super(msg); this.code = code; } }
const fail = (code, msg) => { throw new HttpError(code, msg); };
const findParty = (id) => db.parties.find((p) => p.id === id) || fail(404, 'no such party');

function routeApi(method, path, query, body, me) {
  let m;
  const home = () => ({
    user: userJson(me, true),
    parties: db.parties.filter((p) => p.users.includes(me.id)).map((p) => partyJson(p, me)),
    friends: byPoints([me.id].concat(db.friends[me.id] || [])).map((id) => userJson(db.users.find((u) => u.id === id))),
    matches: db.matches.filter((x) => !finished(x)).sort((a, b) => Date.parse(a.date) - Date.parse(b.date)).slice(0, 3),
    show_ad: !!me.show_ad,
  });
  if (method === 'GET' && path === '/users/me') return userJson(me, true);
  if (method === 'PUT' && path === '/users/me') {
    const email = (body.email || '').trim();
    if (!email.includes('@') || db.users.some((u) => u.email === email && u.id !== me.id)) fail(400, 'bad email');
    if (!(body.full_name || '').trim()) fail(400, 'empty name');
    me.email = email; me.full_name = body.full_name.trim();
    return userJson(me, true);
  }
  if (method === 'GET' && path === '/friends') {
    return { data: (db.friends[me.id] || []).map((id) => db.users.find((u) => u.id === id)).map((u) => ({
      id: u.id, name: `${u.first_name} ${u.last_name}`, picture: { data: { url: `${BASE}/img/user/${u.id}.png` } } })) };
  }
  if (method === 'GET' && path === '/home') return home();
  if (method === 'GET' && path === '/version') return { id: 1, type: 1, force: 1.0, suggest: 1.72 };
  if (method === 'POST' && path === '/installations') {
    const inst = Object.assign({}, body, { id: body.id || ++db.nextId, user_id: String(me.id) });
    db.installations = db.installations.filter((i) => i.id !== inst.id).concat([inst]);
    return inst;
  }
  if (method === 'GET' && path === '/matches') {
    return { items: db.matches.map((x) => Object.assign({}, x, {
      forecasts: db.forecasts.filter((f) => f.match_id === x.id && f.user_id === me.id).map(forecastJson) })) };
  }
  if (method === 'GET' && (m = path.match(/^\/matches\/(\d+)$/))) return db.matches.find((x) => x.id === +m[1]) || fail(404, 'no such match');
  if (method === 'POST' && path === '/forecasts') {
    const match = db.matches.find((x) => x.id === body.match_id) || fail(400, 'no such match');
    if (started(match)) fail(400, 'match already started');
    const l = body.local_goals, v = body.visitor_goals;
    if (!Number.isInteger(l) || !Number.isInteger(v) || l < 0 || v < 0) fail(400, 'goals must be whole numbers from 0');
    let f = db.forecasts.find((x) => x.user_id === me.id && x.match_id === match.id);
    if (!f) { f = { id: ++db.nextId, user_id: me.id, match_id: match.id }; db.forecasts.push(f); }
    f.local_goals = l; f.visitor_goals = v;
    return forecastJson(f);
  }
  if (method === 'GET' && path === '/parties') return page(db.parties.filter((p) => p.users.includes(me.id)).map((p) => partyJson(p, me)), query);
  if (method === 'GET' && path === '/parties/public') {
    const q = (query.get('q') || '').toLowerCase();
    return page(db.parties.filter((p) => p.is_public && p.name.toLowerCase().includes(q)).map((p) => partyJson(p, me)), query);
  }
  if (method === 'POST' && path === '/parties') {
    const name = (body.name || '').trim();
    if (!name) fail(400, 'empty party name');
    const p = { id: ++db.nextId, name, text: body.text || '', is_public: !!body.is_public, is_knockout: !!body.is_knockout, admin_id: me.id, users: [me.id] };
    db.parties.push(p);
    return partyJson(p, me);
  }
  if ((m = path.match(/^\/parties\/(\d+)(\/\w+)?$/))) {
    const p = findParty(+m[1]);
    const member = p.users.includes(me.id);
    const sub = m[2] || '';
    if (!member && !p.is_public) fail(404, 'no such party');
    if (method === 'GET' && sub === '') return partyJson(p, me);
    if (method === 'PUT' && sub === '') {
      if (p.admin_id !== me.id) fail(403, 'only the admin edits a party');
      const name = (body.name || '').trim();
      if (!name) fail(400, 'empty party name');
      Object.assign(p, { name, text: body.text || '', is_public: !!body.is_public, is_knockout: !!body.is_knockout });
      return partyJson(p, me);
    }
    if (method === 'DELETE' && sub === '') {
      if (p.admin_id !== me.id) fail(403, 'only the admin deletes a party');
      db.parties = db.parties.filter((x) => x !== p);
      return partyJson(p, me);
    }
    if (method === 'GET' && sub === '/users') return page(byPoints(p.users).map((id) => userJson(db.users.find((u) => u.id === id))), query);
    if (method === 'POST' && sub === '/users') {
      const ids = Array.isArray(body.users) ? body.users : fail(400, 'users missing');
      for (const id of ids) {
        if (!db.users.some((u) => u.id === id)) fail(400, `no such user ${id}`);
        if (id === me.id ? !(member || p.is_public) : !member) fail(403, 'not allowed to add this user');
      }
      ids.forEach((id) => { if (!p.users.includes(id)) p.users.push(id); });
      return partyJson(p, me);
    }
    if (method === 'POST' && sub === '/leave') {
      if (!member) fail(400, 'not a member');
      p.users = p.users.filter((id) => id !== me.id);
      return partyJson(p, me);
    }
    if (method === 'GET' && sub === '/posts') {
      return page(db.posts.filter((x) => x.party_id === p.id).map((x) => ({ id: x.id, text: x.text, created: x.created,
        image: null, image_url: null, user: userJson(db.users.find((u) => u.id === x.user_id)) })), query);
    }
  }
  fail(404, 'not found');
}

function feed(lang) {
  const items = lang === 'es'
    ? [['España y Portugal empatan', 'Un partido de seis goles.'], ['Brasil gana', 'Dos goles en la segunda parte.'], ['La fase final', 'Los octavos empiezan pronto.']]
    : [['Spain and Portugal share six goals', 'A thriller in group A.'], ['Brazil wins', 'Two goals after the break.'], ['Knockout stage ahead', 'The round of 16 starts soon.']];
  const now = Date.now();
  return `<?xml version="1.0" encoding="UTF-8"?>\n<rss version="2.0"><channel><title>GameOn news</title><link>${BASE}/</link>` +
    items.map(([title, text], i) => `<item><title>${title}</title><link>${BASE}/news/${lang}/${i + 1}.html</link>` +
      `<description>&lt;p&gt;${text}&lt;/p&gt;</description><pubDate>${new Date(now - i * 86400000).toUTCString().replace('GMT', '+0000')}</pubDate>` +
      (i === 0 ? `<enclosure url="${BASE}/img/news/${i + 1}.png" type="image/png" length="${PNG.length}"/>` : '') + '</item>').join('') +
    '</channel></rss>';
}

function send(res, code, type, body) {
  res.writeHead(code, { 'Content-Type': type });
  res.end(body);
}

const server = http.createServer((req, res) => {
  let raw = '';
  req.on('data', (c) => { raw += c; });
  req.on('end', () => {
    const url = new URL(req.url, BASE);
    const path = url.pathname;
    try {
      if (path.startsWith('/api/')) {
        const auth = Buffer.from((req.headers.authorization || '').replace(/^Basic /, ''), 'base64').toString();
        const sep = auth.indexOf(':');
        const me = db.users.find((u) => sep > 0 && u.email === auth.slice(0, sep) && u.password === auth.slice(sep + 1));
        if (!me) return send(res, 401, 'application/json', JSON.stringify({ error: 'wrong email or password' }));
        let body = {};
        try { body = raw ? JSON.parse(raw) : {}; } catch (e) { fail(400, 'bad JSON'); }
        return send(res, 200, 'application/json', JSON.stringify(routeApi(req.method, path.slice(4), url.searchParams, body || {}, me)));
      }
      if (req.method === 'GET' && (path === '/rss/en.xml' || path === '/rss/es.xml')) return send(res, 200, 'application/rss+xml', feed(path.slice(5, 7)));
      if (req.method === 'GET' && path.startsWith('/news/')) return send(res, 200, 'text/html', `<html><body><h1>${path}</h1></body></html>`);
      if (req.method === 'GET' && path.startsWith('/img/')) return send(res, 200, 'image/png', PNG);
      if (req.method === 'POST' && path === '/reset') { seed(); return send(res, 200, 'application/json', '{}'); }
      if (req.method === 'POST' && path === '/live') {
        const list = JSON.parse(raw);
        if (!Array.isArray(list)) fail(400, 'a list of live matches');
        live = list;
        io.emit('match_update', live);
        return send(res, 200, 'application/json', JSON.stringify({ clients: io.engine.clientsCount }));
      }
      fail(404, 'not found');
    } catch (e) {
      const code = e instanceof HttpError ? e.code : 400;
      send(res, code, 'application/json', JSON.stringify({ error: e.message }));
    }
  });
});

// allowEIO3: the app's socket.io client 1.0 speaks the Engine.IO 3 protocol.
const io = new Server(server, { allowEIO3: true, cors: { origin: '*' } });
io.on('connection', (socket) => { if (live.length) socket.emit('match_update', live); });

seed();
server.listen(PORT, '127.0.0.1', () => console.log(`GameOn stub server on ${BASE}`));
