#!/usr/bin/env python3
"""Makes the Bible assets that BibleDatabaseHelper and ApostolicaDatabaseHelper copy: gzip-compressed SQLite files
with the tables the queries read, every book code 01O..66N, a few chapters of a few verses of placeholder text.
Run: python3 build/bibledb.py  (writes src/main/assets/biblia.db and apostolica.db)"""
import gzip, os, sqlite3, tempfile

BOOKS = ["Gênesis", "Êxodo", "Levítico", "Números", "Deuteronômio", "Josué", "Juízes", "Rute", "1 Samuel", "2 Samuel",
         "1 Reis", "2 Reis", "1 Crônicas", "2 Crônicas", "Esdras", "Neemias", "Ester", "Jó", "Salmos", "Provérbios",
         "Eclesiastes", "Cânticos", "Isaías", "Jeremias", "Lamentações", "Ezequiel", "Daniel", "Oséias", "Joel", "Amós",
         "Obadias", "Jonas", "Miquéias", "Naum", "Habacuque", "Sofonias", "Ageu", "Zacarias", "Malaquias", "Mateus",
         "Marcos", "Lucas", "João", "Atos", "Romanos", "1 Coríntios", "2 Coríntios", "Gálatas", "Efésios", "Filipenses",
         "Colossenses", "1 Tessalonicenses", "2 Tessalonicenses", "1 Timóteo", "2 Timóteo", "Tito", "Filemom", "Hebreus",
         "Tiago", "1 Pedro", "2 Pedro", "1 João", "2 João", "3 João", "Judas", "Apocalipse"]
ASSETS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "assets")


def make(name, chapters, verses, note):
    path = tempfile.mktemp(suffix=".db")
    db = sqlite3.connect(path)
    db.execute("create table bible (livro text, capitulo integer, versiculo integer, texto text, rver text)")
    db.execute("create table titulos (livro text, capitulo integer, versiculo integer, texto text, textoadd text)")
    for b, book in enumerate(BOOKS):
        code = "%02d%s" % (b + 1, "O" if b < 39 else "N")
        for c in range(1, chapters + 1):
            for v in range(1, verses + 1):
                text = "Texto do versículo %d do capítulo %d de %s." % (v, c, book)
                if note and v == 1:
                    text += "<n>Nota de estudo sobre %s %d:%d.</n>" % (book, c, v)
                db.execute("insert into bible values (?, ?, ?, ?, ?)", (code, c, v, text, str(v)))
            db.execute("insert into titulos values (?, ?, ?, ?, ?)",
                       (code, c, 1, "Título do capítulo %d de %s" % (c, book), "" if c > 1 else "Introdução"))
    db.execute("pragma user_version = 1")
    db.commit()
    db.execute("vacuum")
    db.close()
    with open(path, "rb") as f, open(os.path.join(ASSETS, name), "wb") as out:
        with gzip.GzipFile(fileobj=out, mode="wb", mtime=0) as gz:
            gz.write(f.read())
    os.remove(path)


os.makedirs(ASSETS, exist_ok=True)
make("biblia.db", 3, 5, False)
make("apostolica.db", 2, 3, True)
