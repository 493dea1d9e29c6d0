#!/usr/bin/env python3
"""Writes src/main/assets/imagemhiservices.jpg, the hymnal database that hinario's DatabaseHelper copies:
a gzip-compressed SQLite file with one table per hymnal code the screens offer, columns id, titulo, texto,
ids 1..N without gaps, N being the count that HinarioMainActivity and HinarioTabFragment give each code,
PRAGMA user_version 1 (the helper's version). The hymns are placeholders."""
import gzip, os, sqlite3, tempfile

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "assets", "imagemhiservices.jpg")
CODES = {"cc": 581, "nc": 400, "hcc": 613, "adv": 610}
TITLES = ["Graça e paz", "Luz do caminho", "Fé e esperança", "Canto de louvor", "Noite de oração"]

fd, tmp = tempfile.mkstemp(suffix=".db"); os.close(fd)
db = sqlite3.connect(tmp)
for code, count in CODES.items():
    db.execute(f"CREATE TABLE {code} (id INTEGER PRIMARY KEY, titulo TEXT NOT NULL, texto TEXT NOT NULL)")
    db.executemany(f"INSERT INTO {code} (id, titulo, texto) VALUES (?, ?, ?)",
                   [(n, TITLES[(n - 1) % len(TITLES)],
                     f"Primeira estrofe do hino {n} do hinário {code}.\nSegunda estrofe do hino {n}.")
                    for n in range(1, count + 1)])
db.execute("PRAGMA user_version = 1")
db.commit(); db.close()
os.makedirs(os.path.dirname(OUT), exist_ok=True)
with open(tmp, "rb") as f, open(OUT, "wb") as out, gzip.GzipFile(fileobj=out, mode="wb", mtime=0, filename="") as gz:
    gz.write(f.read())
os.remove(tmp)
