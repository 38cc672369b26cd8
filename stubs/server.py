"""Stub of the radio app's backend API, written for this project from the app's own callers.

Serves the categories, countries, stations, search, favourites, sign-up and log-in that
utils.Constant's URLs ask for, from data.json beside this file; placeholder images; and an
endless silent MP3 stream per station with ICY metadata. Python 3 standard library only.
Run: python3 stubs/server.py [port]   (default 8765, on localhost)
"""
import base64
import json
import os
import struct
import sys
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PAGE_SIZE = 10
COUNTRY_PAGE_SIZE = 12
META_INT = 8192
# A silent MPEG-1 Layer III frame: 128 kbit/s, 44.1 kHz, 417 bytes.
FRAME = bytes([0xFF, 0xFB, 0x90, 0x04]) + bytes(413)

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
USERS = DATA["users"]
AVATARS = {}
LOCK = threading.Lock()


def png(seed):
    """A plain 64x64 PNG of one colour picked from the name."""
    c = zlib.crc32(seed.encode())
    rgb = bytes([64 + (c & 0x7F), 64 + ((c >> 8) & 0x7F), 64 + ((c >> 16) & 0x7F)])
    raw = b"".join(b"\x00" + rgb * 64 for _ in range(64))

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 64, 64, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def page_of(items, page, size):
    total = max(1, -(-len(items) // size))
    return total, items[(page - 1) * size: page * size]


class Handler(BaseHTTPRequestHandler):
    def station(self, s):
        return {"id": s["id"], "title": s["title"], "description": s["description"],
                "stream": "http://%s/stream/%s" % (self.headers.get("Host"), s["id"]),
                "thumbnailImage": "images/station_%s.png" % s["id"], "type": "radio"}

    def user(self, u):
        return {"success": "1", "result": {"userdata": {k: u[k] for k in (
            "idu", "first_name", "last_name", "email", "DOB", "country", "image", "gender")}}}

    def send_json(self, body):
        self.send_file("application/json; charset=utf-8", json.dumps(body, ensure_ascii=False).encode("utf-8"))

    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        if url.path.startswith("/stream/"):
            return self.stream(url.path.rsplit("/", 1)[1])
        if url.path.startswith("/images/"):
            return self.send_file("image/png", png(url.path))
        if url.path.startswith("/uploads/") and url.path in AVATARS:
            return self.send_file("image/jpeg", AVATARS[url.path])
        if url.path != "/api.php":
            return self.send_error(404)
        action, page = q.get("action"), int(q.get("page", "1") or 1)
        if action == "categories":
            cats = [dict(c, thumbnailImage="images/category_%s.png" % c["id"]) for c in DATA["categories"]]
            return self.send_json({"status": "1", "result": {"category": cats}})
        if action == "countries":
            total, rows = page_of(DATA["countries"], page, COUNTRY_PAGE_SIZE)
            rows = [dict(c, flag_pic="images/flag_%s.png" % c["code"].lower()) for c in rows]
            return self.send_json({"status": "1", "result": {"total_pages": total, "stations": rows}})
        if action in ("stations_by_category", "stations_by_country"):
            key, value = ("category", q.get("cid")) if action == "stations_by_category" else ("country", q.get("country_id"))
            found = [s for s in DATA["stations"] if s[key] == value]
            if not found:
                return self.send_json({"status": "0", "message": "No hay estaciones"})
            total, rows = page_of(found, page, PAGE_SIZE)
            return self.send_json({"status": "1", "result": {"total_pages": total, "stations": [self.station(s) for s in rows]}})
        if action == "favourites":
            user = next((u for u in USERS if u["idu"] == q.get("uid")), None)
            favs = []
            for n, sid in enumerate(user["favourites"] if user else []):
                s = next(s for s in DATA["stations"] if s["id"] == sid)
                favs.append(dict(self.station(s), fav_id=str(n + 1), station_id=sid))
            if not favs:
                return self.send_json({"status": "0", "message": "No hay favoritos"})
            return self.send_json({"status": "1", "result": {"favourite": favs}})
        self.send_error(404)

    def do_POST(self):
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8"),
                                             keep_blank_values=True).items()}
        action = parse_qs(urlparse(self.path).query).get("action", [None])[0]
        if action == "search":
            name = form.get("name", "").lower()
            found = [self.station(s) for s in DATA["stations"] if name in s["title"].lower()]
            if not found:
                return self.send_json({"status": "0", "message": "No se encontró ninguna estación"})
            return self.send_json({"status": "1", "result": {"station": found}})
        if action == "login":
            user = next((u for u in USERS if u["email"].lower() == form.get("email", "").lower()
                         and u["password"] == form.get("password")), None)
            return self.send_json(self.user(user) if user else {"success": "0", "message": "Email o contraseña incorrectos"})
        if action == "signup":
            with LOCK:
                if any(u["email"].lower() == form.get("email", "").lower() for u in USERS):
                    return self.send_json({"success": "0", "message": "Este email ya está registrado"})
                user = {"idu": str(max(int(u["idu"]) for u in USERS) + 1), "first_name": form.get("fname", ""),
                        "last_name": form.get("lname", ""), "email": form.get("email", ""), "password": form.get("password", ""),
                        "DOB": form.get("dob", ""), "country": form.get("country", ""), "gender": form.get("gender", ""),
                        "image": "", "favourites": []}
                if form.get("userimage"):
                    user["image"] = "uploads/%s.jpg" % user["idu"]
                    AVATARS["/" + user["image"]] = base64.b64decode(form["userimage"])
                USERS.append(user)
            return self.send_json(self.user(user))
        self.send_error(404)

    def send_file(self, kind, data):
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def stream(self, sid):
        s = next((s for s in DATA["stations"] if s["id"] == sid), None)
        if s is None:
            return self.send_error(404)
        meta = self.headers.get("Icy-MetaData") == "1"
        self.send_response(200)
        # Lower-case names, as ICY servers send them; ExoPlayer only reads them so.
        self.send_header("content-type", "audio/mpeg")
        self.send_header("icy-name", s["title"])
        if meta:
            self.send_header("icy-metaint", str(META_INT))
        self.end_headers()
        block = b"\x00"
        if s.get("song"):
            text = ("StreamTitle='%s';" % s["song"]).encode("utf-8")
            text += bytes(-len(text) % 16)
            block = bytes([len(text) // 16]) + text
        audio, sent, deadline = FRAME * 20, 0, time.time()
        try:
            while True:
                if not meta:
                    self.wfile.write(audio)
                else:
                    part = audio
                    while part:
                        chunk = part[:META_INT - sent]
                        self.wfile.write(chunk)
                        sent, part = sent + len(chunk), part[len(chunk):]
                        if sent == META_INT:
                            self.wfile.write(block)
                            sent = 0
                # 20 frames last about half a second; send a little ahead of real time.
                deadline += 0.5
                time.sleep(max(0.0, deadline - time.time() - 2))
        except (BrokenPipeError, ConnectionResetError):
            pass

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else int(os.environ.get("STUB_PORT", "8765"))
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
