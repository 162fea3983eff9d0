#!/usr/bin/env python3
"""Stand-in for the app's backend, which can't be had here.

It answers the webc protocol at POST /<version>/<interface> (request and reply payloads are
serialized WebcObjects), takes avatar uploads from the upload SDK stand-in at POST /upload, and
serves files: images and pages from www/, uploaded files at /uploads/<key>. Everything it answers
comes from its state in the data folder, seeded from seed.json on the first start; config.json
there is read again for every config.latest. It sends no SMS: each code it issues is logged and
kept as the phone's last message, readable at GET /inbox/<phone>.

    python3 stubs/server/server.py [--host 127.0.0.1] [--port 80] [--data stubs/server/data]
"""
import argparse
import json
import os
import random
import shutil
import threading
import uuid
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
PAGE = 10
UPLOAD_EXTENSIONS = (".jpg", ".png", ".gif", ".amr")

# error codes the app knows
BAD_PARAM, NOT_LOGGED_IN, WRONG_PASSWORD, PHONE_EXISTS = 1, 11, 21, 22
WRONG_CODE, PHONE_UNKNOWN, BLOCKED_DEVICE = 25, 26, 79
ALREADY_COLLECTED, BAD_FORMAT, ARTICLE_DELETED = 12, 123, 124

T_INT, T_STR, T_BOOL, T_STRUCT, T_ARRAY, T_NULL = 0x01, 0x02, 0x03, 0x11, 0x12, 0xff


def S(v):
    return {"t": T_STR, "p": v}


def I(v):
    return {"t": T_INT, "p": v}


def B(v):
    return {"t": T_BOOL, "p": v}


def A(items):
    return {"t": T_ARRAY, "p": items}


def struct(struct_name, /, **fields):
    return {"n": struct_name, "t": T_STRUCT, "p": fields}


NULL = {"t": T_NULL}


class WebcError(Exception):
    def __init__(self, code):
        super().__init__(code)
        self.code = code


class Backend:
    def __init__(self, data_dir):
        self.data = data_dir
        self.lock = threading.RLock()
        os.makedirs(os.path.join(data_dir, "uploads"), exist_ok=True)
        seed = json.load(open(os.path.join(HERE, "seed.json"), encoding="utf-8"))
        config_path = os.path.join(data_dir, "config.json")
        if not os.path.exists(config_path):
            json.dump(seed["config"], open(config_path, "w", encoding="utf-8"), ensure_ascii=False, indent=1)
        state_path = os.path.join(data_dir, "state.json")
        if os.path.exists(state_path):
            self.state = json.load(open(state_path, encoding="utf-8"))
        else:
            self.state = {"articles": seed["articles"], "replies": seed["replies"], "users": {}, "sessions": {},
                          "codes": {}, "collects": {}, "tokens": {}, "shares": [], "locations": []}
            self.save()

    def save(self):
        path = os.path.join(self.data, "state.json")
        json.dump(self.state, open(path + ".tmp", "w", encoding="utf-8"), ensure_ascii=False)
        os.replace(path + ".tmp", path)

    def config(self):
        return json.load(open(os.path.join(self.data, "config.json"), encoding="utf-8"))

    # --- helpers ---------------------------------------------------------------------------
    def user_of(self, req):
        session = self.state["sessions"].get(req.get("auth", ""))
        if not session or session["pauth"] != req.get("pauth", ""):
            raise WebcError(NOT_LOGGED_IN)
        return self.user_by_uid(session["uid"])

    def user_by_uid(self, uid):
        for user in self.state["users"].values():
            if user["uid"] == uid:
                return user
        raise WebcError(NOT_LOGGED_IN)

    def new_session(self, user, name):
        auth, pauth = uuid.uuid4().hex, uuid.uuid4().hex
        self.state["sessions"][auth] = {"uid": user["uid"], "pauth": pauth}
        self.save()
        return struct(name, userid=S(user["uid"]), auth=S(auth), pauth=S(pauth))

    def issue_code(self, phone, name):
        if len(phone) != 11 or not phone.isdigit():
            raise WebcError(BAD_PARAM)
        code = "%04d" % random.randint(1000, 9999)
        self.state["codes"][phone] = code
        self.save()
        print("SMS to %s: code %s" % (phone, code), flush=True)
        return struct(name, isphoneexist=B(phone in self.state["users"]))

    def check_code(self, phone, code):
        if self.state["codes"].get(phone) != "%04d" % code:
            raise WebcError(WRONG_CODE)

    def article(self, aid):
        for a in self.state["articles"]:
            if a["id"] == aid:
                return a
        raise WebcError(ARTICLE_DELETED)

    def icon_url(self, base, user):
        if user.get("avatar"):
            return base + "/uploads/" + user["avatar"]
        return base + "/resources/avatars/default.png"

    @staticmethod
    def after(items, key, before):
        """The page of items that follows the one whose key is before ("" for the first page)."""
        start = 0
        if before:
            keys = [key(i) for i in items]
            start = keys.index(before) + 1 if before in keys else len(items)
        return items[start:start + PAGE]

    # --- interfaces ------------------------------------------------------------------------
    def config_latest(self, req, base):
        c = self.config()
        v, r = c["version"], c["apprecommend"]
        return struct("config.latest.response", adalliance=B(c["adalliance"]), appwall=B(c["appwall"]),
                      version=struct("config.latest.response.version", **{k: S(v[k]) for k in
                                     ("date", "download", "ver", "vername", "lowest", "size", "updates")}),
                      apprecommend=struct("config.latest.response.apprecommend", isexist=B(r["isexist"]),
                                          title=S(r["title"]), apkname=S(r["apkname"]), content=S(r["content"]),
                                          link=S(r["link"])))

    def article_list(self, req, base):
        ordered = sorted(self.state["articles"], key=lambda a: (-a["ispin"], -int(a["id"])))
        track = max(req.get("track", 0), 0)
        page = ordered[track:track + PAGE]
        data = [struct("article.list.data", id=S(a["id"]), ispin=I(a["ispin"]), read=I(a["read"]), img=S(a["img"]),
                       title=S(a["title"]), desc=S(a["desc"]), label=I(a["label"]), category=S(a["category"]))
                for a in page]
        return struct("article.list.response", data=A(data), track=I(track + len(page)))

    def article_detail(self, req, base):
        a = self.article(req.get("id", ""))
        collected = False
        if req.get("auth"):
            try:
                uid = self.user_of(req)["uid"]
                collected = a["id"] in self.state["collects"].get(uid, [])
            except WebcError:
                pass
        a["read"] += 1
        self.save()
        content = [struct("article.detail.content", type=I(c["type"]), link=S(c.get("link", "")),
                          linktype=I(c.get("linktype", 0)), detail=S(c["detail"]), ratio=S(c.get("ratio", "")))
                   for c in a["content"]]
        data = struct("article.detail.response.data", title=S(a["title"]), read=I(a["read"]),
                      shareimg=S(a["shareimg"]), **{"from": S(a["from"])}, fromurl=S(a["fromurl"]),
                      urltype=I(a["urltype"]), category=S(a["category"]), content=A(content),
                      iscollect=B(collected))
        return struct("article.detail.response", data=data)

    def post_list(self, req, base):
        self.article(req.get("id", ""))
        replies = self.state["replies"].get(req["id"], [])
        page = self.after(replies, lambda r: r["pid"], req.get("beforeid", ""))
        data = [struct("post.list.data", userid=S(r["userid"]), userlevel=I(r["level"]),
                       userinfo=struct("post.list.data.userinfo", name=S(r["name"]),
                                       icon=S(base + "/resources/avatars/default.png")),
                       pid=S(r["pid"]), dateline=S(r["dateline"]), content=S(r["content"])) for r in page]
        return struct("post.list.response", data=A(data), total=I(len(replies)))

    def report_share(self, req, base):
        self.state["shares"].append(req.get("id", ""))
        self.save()
        return NULL

    def collect_add(self, req, base):
        uid = self.user_of(req)["uid"]
        aid = self.article(req.get("id", ""))["id"]
        collects = self.state["collects"].setdefault(uid, [])
        if aid in collects:
            raise WebcError(ALREADY_COLLECTED)
        collects.insert(0, aid)
        self.save()
        return NULL

    def collect_del(self, req, base):
        collects = self.state["collects"].setdefault(self.user_of(req)["uid"], [])
        if req.get("id") not in collects:
            raise WebcError(BAD_PARAM)
        collects.remove(req["id"])
        self.save()
        return NULL

    def collect_list(self, req, base):
        ids = self.state["collects"].get(self.user_of(req)["uid"], [])
        page = self.after(ids, lambda i: i, req.get("beforeid", ""))
        data = []
        for aid in page:
            a = self.article(aid)
            data.append(struct("collect.data", id=S(aid), img=S(a["img"]), title=S(a["title"]), read=I(a["read"])))
        return struct("collect.list.response", data=A(data))

    def captcha_register_phone(self, req, base):
        return self.issue_code(req.get("phone", ""), "captcha.register.phone.response")

    def captcha_login_quick(self, req, base):
        return self.issue_code(req.get("phone", ""), "captcha.login.quick.response")

    def captcha_validate_phone(self, req, base):
        self.check_code(req.get("phone", ""), req.get("code", 0))
        return NULL

    def account_phone(self, req, base):
        phone = req.get("phone", "")
        if phone in self.state["users"]:
            raise WebcError(PHONE_EXISTS)
        self.check_code(phone, req.get("code", 0))
        if req.get("deviceid") in self.config().get("blockeddevices", []):
            raise WebcError(BLOCKED_DEVICE)
        user = {"uid": str(20000 + len(self.state["users"])), "phone": phone, "password": req.get("password", ""),
                "nickname": req.get("nickname", ""), "avatar": req.get("avatar", ""), "about": "", "birth": "",
                "level": 1, "device": {}}
        self.state["users"][phone] = user
        self.state["codes"].pop(phone, None)
        return self.new_session(user, "account.phone.response")

    def qiniu_avatar(self, req, base):
        try:
            names = json.loads(req.get("filename", "[]"))
        except ValueError:
            raise WebcError(BAD_PARAM)
        data = []
        for name in names:
            ext = os.path.splitext(name)[1].lower()
            if ext not in UPLOAD_EXTENSIONS:
                raise WebcError(BAD_FORMAT)
            key = "%s_%s%s" % (req.get("scope", "avatar"), uuid.uuid4().hex, ext)
            token = uuid.uuid4().hex
            self.state["tokens"][key] = token
            data.append(struct("qiniu.avatar.data", filename=S(name), key=S(key), token=S(token)))
        self.save()
        return struct("qiniu.avatar.response", data=A(data))

    def login_phone(self, req, base):
        user = self.state["users"].get(req.get("phone", ""))
        if user is None:
            raise WebcError(PHONE_UNKNOWN)
        if user["password"] != req.get("password", ""):
            raise WebcError(WRONG_PASSWORD)
        return self.new_session(user, "login.phone.response")

    def login_quick(self, req, base):
        phone = req.get("phone", "")
        self.check_code(phone, req.get("code", 0))
        user = self.state["users"].get(phone)
        if user is None:
            raise WebcError(PHONE_UNKNOWN)
        self.state["codes"].pop(phone, None)
        return self.new_session(user, "login.quick.response")

    def user_entry(self, req, base):
        u = self.user_of(req)
        return struct("user.entry.response", data=struct("user.entry.response.data", id=S(u["uid"]),
                      icon=S(self.icon_url(base, u)), nickname=S(u["nickname"]), about=S(u["about"]),
                      birth=S(u["birth"]), level=I(u["level"])))

    def user_devicebind(self, req, base):
        user = self.user_of(req)
        user["device"] = {k: req.get(k, "") for k in ("deviceid", "screen", "system", "model")}
        self.save()
        return NULL

    def user_saveinfo(self, req, base):
        user = self.user_of(req)
        user["birth"], user["about"] = req.get("birth", ""), req.get("about", "")
        self.save()
        return NULL

    def user_locreport(self, req, base):
        self.state["locations"].append({k: req.get(k, "") for k in ("lat", "lng", "addr")})
        self.save()
        return NULL

    def call(self, interface, body, base):
        method = getattr(self, interface.replace(".", "_"), None)
        if method is None:
            return {"r": BAD_PARAM}
        request = {k: v.get("p") for k, v in json.loads(body or "{}").get("p", {}).items()}
        with self.lock:
            try:
                return {"r": 0, "p": method(request, base)}
            except WebcError as e:
                return {"r": e.code}

    def upload(self, key, token, body):
        with self.lock:
            if not key or self.state["tokens"].get(key) != token:
                return 401, {"error": "bad token"}
            del self.state["tokens"][key]
            self.save()
        with open(os.path.join(self.data, "uploads", os.path.basename(key)), "wb") as f:
            f.write(body)
        return 200, {"key": key}


class Handler(SimpleHTTPRequestHandler):
    backend = None

    def __init__(self, *args, **kwargs):
        super().__init__(*args, directory=os.path.join(HERE, "www"), **kwargs)

    def reply(self, status, body, content_type="application/json; charset=utf-8"):
        data = body if isinstance(body, bytes) else json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        url = urlparse(self.path)
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        parts = url.path.strip("/").split("/")
        if url.path == "/upload":
            q = parse_qs(url.query)
            status, answer = self.backend.upload(q.get("key", [""])[0], q.get("token", [""])[0], body)
            self.reply(status, answer)
        elif len(parts) == 2 and parts[0].isdigit():
            base = "http://" + self.headers.get("Host", "127.0.0.1")
            self.reply(200, self.backend.call(parts[1], body.decode("utf-8"), base))
        else:
            self.reply(404, {"error": "not found"})

    def do_GET(self):
        path = urlparse(self.path).path
        if path.startswith("/inbox/"):
            code = self.backend.state["codes"].get(path[len("/inbox/"):])
            self.reply(200 if code else 404, (code or "").encode("utf-8"), "text/plain; charset=utf-8")
        elif path.startswith("/uploads/"):
            file = os.path.join(self.backend.data, "uploads", os.path.basename(path))
            if os.path.exists(file):
                self.reply(200, open(file, "rb").read(), "application/octet-stream")
            else:
                self.reply(404, {"error": "not found"})
        else:
            super().do_GET()


def main():
    parser = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=80)
    parser.add_argument("--data", default=os.path.join(HERE, "data"), help="state folder, seeded on first start")
    parser.add_argument("--fresh", action="store_true", help="drop the data folder's state first")
    args = parser.parse_args()
    if args.fresh and os.path.isdir(args.data):
        shutil.rmtree(args.data)
    Handler.backend = Backend(args.data)
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    print("stand-in server on http://%s:%d, data in %s" % (args.host, args.port, args.data), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
