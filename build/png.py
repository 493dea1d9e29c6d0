#!/usr/bin/env python3
"""png.py OUT.png SIZE RRGGBB [circle|square|round]: one solid shape on a transparent ground."""
import sys, zlib, struct
out, n, col = sys.argv[1], int(sys.argv[2]), sys.argv[3]
shape = sys.argv[4] if len(sys.argv) > 4 else "circle"
r, g, b = (int(col[i:i+2], 16) for i in (0, 2, 4))
rows = []
for y in range(n):
    row = bytearray([0])
    for x in range(n):
        cx, cy = x - n/2 + .5, y - n/2 + .5
        inside = (cx*cx + cy*cy <= (n/2-1)**2) if shape == "circle" else (abs(cx) < n/2-1 and abs(cy) < n/2-1)
        row += bytes([r, g, b, 255 if inside else 0])
    rows.append(bytes(row))
def chunk(t, d): return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
png = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", n, n, 8, 6, 0, 0, 0)) + chunk(b"IDAT", zlib.compress(b"".join(rows), 9)) + chunk(b"IEND", b"")
open(out, "wb").write(png)
