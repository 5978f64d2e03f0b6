#!/usr/bin/env python3
"""Builds the shipped data in src/main/resources from the plain sources in data/.

Archive (read by BinArchive): u8 key, u16 count+key, count x s32 offsets, payload; key 0 here.
Table and text entry (read by LevelData2.load): u16 rowCount, then each row as writeUTF.
  tables/N.txt      -> entry N of "database" (one row a line, fields split by '|'; a first field '*' stands for
                       each value of the second field)
  maps/N.txt        -> entry N of "map": map N (Viewport.levelOffsets[world - 1] + scene), read by MapLayer
  packs/P/N.txt     -> entry N-1 of pack P (the code asks for openEntry(index-1)); N.bin is copied raw
  images.txt        -> image archives of flat PNG placeholders
  frames.txt        -> the "frames" archive of FrameData records (Animation's frame numbers)
Lines that are empty or start with '#' are skipped.
"""
import os, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources')


def archive(entries):
    offs = [0]
    for e in entries:
        offs.append(offs[-1] + len(e))
    return struct.pack('>BH', 0, len(offs)) + b''.join(struct.pack('>i', o) for o in offs) + b''.join(entries)


def rows_of(path):
    with open(path, encoding='utf-8') as f:
        return [l.rstrip('\r\n') for l in f if l.strip() and not l.startswith('#')]


def table(rows):
    out = struct.pack('>H', len(rows))
    for r in rows:
        b = r.encode('utf-8')  # the rows hold no NUL, so UTF-8 equals Java's modified UTF-8
        out += struct.pack('>H', len(b)) + b
    return out


def expand(rows):
    # A row whose first field is '*' stands for one row per value of the table's second column.
    starred = [r[2:] for r in rows if r.startswith('*|')]
    keys = []
    for r in starred:
        if r.split('|')[0] not in keys:
            keys.append(r.split('|')[0])
    return [r for r in rows if not r.startswith('*|')] + [k + '|' + r for k in keys for r in starred]


def png(w, h, rgb):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    raw = (b'\0' + b'\0' * ((w + 7) // 8)) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 1, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes.fromhex(rgb)) + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def frames(path):
    recs = {}
    for l in rows_of(path):
        n, v = l.split(':')
        v = [int(x) for x in v.split()]
        tiles = v[4:]
        out = struct.pack('>Bhhhh', len(tiles) // 5, *v[:4])
        for t in range(0, len(tiles), 5):       # archive image transform x y
            a, i, tr, x, y = tiles[t:t + 5]
            out += struct.pack('>hBhh', tr << 12 | i, a, x, y)
        first, _, last = n.partition('-')
        for k in range(int(first), int(last or first) + 1):
            recs[k] = out
    return [recs.get(i, struct.pack('>Bhhhh', 0, 0, 0, 0, 0)) for i in range(max(recs) + 1)]


def numbered(folder, ext):
    names = [n for n in os.listdir(folder) if n.endswith(ext) and n[:-len(ext)].isdigit()]
    return dict((int(n[:-len(ext)]), os.path.join(folder, n)) for n in names)


def entries(folder, base):
    txt, raw = numbered(folder, '.txt'), numbered(folder, '.bin')
    last = max(list(txt) + list(raw) + [base])
    return [table(expand(rows_of(txt[i]))) if i in txt else open(raw[i], 'rb').read() if i in raw else table([])
            for i in range(base, last + 1)]


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def main():
    os.makedirs(OUT, exist_ok=True)
    write('database', archive(entries(os.path.join(HERE, 'tables'), 0)))
    write('map', archive(entries(os.path.join(HERE, 'maps'), 0)))
    packs = os.path.join(HERE, 'packs')
    for p in sorted(os.listdir(packs)):
        write('pack' + p, archive(entries(os.path.join(packs, p), 1)))
    write('frames', archive(frames(os.path.join(HERE, 'frames.txt'))))
    arcs, sizes = {}, {}
    for l in rows_of(os.path.join(HERE, 'images.txt')):
        f = l.split()
        if f[0].startswith('/'):        # /file.png width height colour
            write(f[0][1:], png(int(f[1]), int(f[2]), f[3]))
        elif ':' in f[0]:               # archive:index width height [colour]
            a, i = map(int, f[0].split(':'))
            sizes[(a, i)] = f[1:]
        else:                           # archive name entries width height colour
            arcs[int(f[0])] = f[1:]
    for a, (name, n, w, h, c) in arcs.items():
        items = []
        for i in range(int(n)):
            s = sizes.get((a, i), [w, h]) + [c]
            items.append(png(int(s[0]), int(s[1]), s[2]))
        write(name, archive(items))


main()
