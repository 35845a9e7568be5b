#!/usr/bin/env python3
"""Writes the game's resources to src/main/resources/res (run: python3 tools/make_res.py).

/res/x.spg is the pack index ResourceManager reads whole (1448 bytes). An id is
(offset of its entry) << 32 | identifier; the entry is big-endian
  int len; int identifier; byte type | 0x80; int dataLen; len-4 name bytes
and the object itself is the file /res/<name> (dataLen bytes). The entries sit at the
offsets the ids name: the four sounds at 4..46 (14 bytes apart: names 0..3) and the
rest at 428..1433 (15 bytes apart: names a0..g7); the other bytes are 0 (the code
never walks the index, it reads an entry at an id's offset). Types: 1 PNG image,
2 raw bytes (sounds, played as audio/midi), 11 animation (int n; n bytes of shorts:
frame count, then x, y, w, h, anchor x, anchor y a frame; then a PNG).
The art is placeholder: plain colours at the sizes the code draws them at. The four
bitmap fonts (Engine: frame = ISO-8859-1 byte - 32) are drawn from the 5x9 font below.
/res/cUItext_<lang>.bin: the 92 strings of tools/texts/<lang>.txt, each a 16-bit
little-endian length then ISO-8859-1 bytes.
"""
import math
import os
import struct
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, 'src', 'main', 'resources', 'res')
TEXTS = os.path.join(ROOT, 'tools', 'texts')
LANGS = ['en', 'fr', 'it', 'de', 'es']
STRING_COUNT = 92
INDEX_SIZE = 1448
BUFFER_SIZE = 56334


# ---------------------------------------------------------------- images
class Img:
    def __init__(self, w, h, rgba=(0, 0, 0, 0)):
        self.w, self.h = w, h
        self.px = bytearray(bytes(rgba) * (w * h))

    def set(self, x, y, rgba):
        if 0 <= x < self.w and 0 <= y < self.h:
            i = 4 * (y * self.w + x)
            self.px[i:i + 4] = bytes(rgba)

    def rect(self, x, y, w, h, rgba):
        for yy in range(y, y + h):
            for xx in range(x, x + w):
                self.set(xx, yy, rgba)

    def box(self, x, y, w, h, rgba, border=None):
        """A filled rectangle with a 1-pixel border a little darker."""
        self.rect(x, y, w, h, rgba)
        b = border or tuple(c * 3 // 5 for c in rgba[:3]) + (rgba[3],)
        self.rect(x, y, w, 1, b)
        self.rect(x, y + h - 1, w, 1, b)
        self.rect(x, y, 1, h, b)
        self.rect(x + w - 1, y, 1, h, b)

    def png(self):
        raw = b''.join(b'\0' + bytes(self.px[4 * y * self.w:4 * (y + 1) * self.w]) for y in range(self.h))

        def chunk(kind, data):
            return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
        return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', self.w, self.h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def rgb(hexcolour, alpha=255):
    return ((hexcolour >> 16) & 255, (hexcolour >> 8) & 255, hexcolour & 255, alpha)


# ---------------------------------------------------------------- the 5x9 font
# Rows top to bottom, 5 bits each (0x10 = left column); row 6 is the baseline, rows
# 7-8 are for descenders. Accented letters are built from a base letter and a mark.
GLYPHS = {
    ' ': '00 00 00 00 00 00 00', '!': '04 04 04 04 04 00 04', '"': '0A 0A 00 00 00 00 00',
    '#': '0A 0A 1F 0A 1F 0A 0A', '$': '04 0F 14 0E 05 1E 04', '%': '18 19 02 04 08 13 03',
    '&': '0C 12 14 08 15 12 0D', "'": '04 04 00 00 00 00 00', '(': '02 04 08 08 08 04 02',
    ')': '08 04 02 02 02 04 08', '*': '00 04 15 0E 15 04 00', '+': '00 04 04 1F 04 04 00',
    ',': '00 00 00 00 00 04 04 08', '-': '00 00 00 1F 00 00 00', '.': '00 00 00 00 00 00 04',
    '/': '01 01 02 04 08 10 10', '0': '0E 11 13 15 19 11 0E', '1': '04 0C 04 04 04 04 0E',
    '2': '0E 11 01 02 04 08 1F', '3': '1F 02 04 02 01 11 0E', '4': '02 06 0A 12 1F 02 02',
    '5': '1F 10 1E 01 01 11 0E', '6': '06 08 10 1E 11 11 0E', '7': '1F 01 02 04 08 08 08',
    '8': '0E 11 11 0E 11 11 0E', '9': '0E 11 11 0F 01 02 0C', ':': '00 00 04 00 00 04 00',
    ';': '00 00 04 00 00 04 04 08', '<': '02 04 08 10 08 04 02', '=': '00 00 1F 00 1F 00 00',
    '>': '08 04 02 01 02 04 08', '?': '0E 11 01 02 04 00 04', '@': '0E 11 01 0D 15 15 0E',
    'A': '0E 11 11 11 1F 11 11', 'B': '1E 11 11 1E 11 11 1E', 'C': '0E 11 10 10 10 11 0E',
    'D': '1C 12 11 11 11 12 1C', 'E': '1F 10 10 1E 10 10 1F', 'F': '1F 10 10 1E 10 10 10',
    'G': '0E 11 10 17 11 11 0F', 'H': '11 11 11 1F 11 11 11', 'I': '0E 04 04 04 04 04 0E',
    'J': '07 02 02 02 02 12 0C', 'K': '11 12 14 18 14 12 11', 'L': '10 10 10 10 10 10 1F',
    'M': '11 1B 15 15 11 11 11', 'N': '11 11 19 15 13 11 11', 'O': '0E 11 11 11 11 11 0E',
    'P': '1E 11 11 1E 10 10 10', 'Q': '0E 11 11 11 15 12 0D', 'R': '1E 11 11 1E 14 12 11',
    'S': '0F 10 10 0E 01 01 1E', 'T': '1F 04 04 04 04 04 04', 'U': '11 11 11 11 11 11 0E',
    'V': '11 11 11 11 11 0A 04', 'W': '11 11 11 15 15 15 0A', 'X': '11 11 0A 04 0A 11 11',
    'Y': '11 11 11 0A 04 04 04', 'Z': '1F 01 02 04 08 10 1F', '[': '0E 08 08 08 08 08 0E',
    '\\': '10 10 08 04 02 01 01', ']': '0E 02 02 02 02 02 0E', '^': '04 0A 11 00 00 00 00',
    '_': '00 00 00 00 00 00 00 1F', '`': '08 04 00 00 00 00 00', 'a': '00 00 0E 01 0F 11 0F',
    'b': '10 10 16 19 11 11 1E', 'c': '00 00 0E 10 10 11 0E', 'd': '01 01 0D 13 11 11 0F',
    'e': '00 00 0E 11 1F 10 0E', 'f': '06 09 08 1C 08 08 08', 'g': '00 00 0F 11 11 11 0F 01 0E',
    'h': '10 10 16 19 11 11 11', 'i': '04 00 0C 04 04 04 0E', 'j': '02 00 06 02 02 02 02 12 0C',
    'k': '10 10 12 14 18 14 12', 'l': '0C 04 04 04 04 04 0E', 'm': '00 00 1A 15 15 11 11',
    'n': '00 00 16 19 11 11 11', 'o': '00 00 0E 11 11 11 0E', 'p': '00 00 1E 11 11 11 1E 10 10',
    'q': '00 00 0F 11 11 11 0F 01 01', 'r': '00 00 16 19 10 10 10', 's': '00 00 0F 10 0E 01 1E',
    't': '08 08 1C 08 08 09 06', 'u': '00 00 11 11 11 13 0D', 'v': '00 00 11 11 11 0A 04',
    'w': '00 00 11 11 15 15 0A', 'x': '00 00 11 0A 04 0A 11', 'y': '00 00 11 11 11 11 0F 01 0E',
    'z': '00 00 1F 02 04 08 1F', '{': '02 04 04 08 04 04 02', '|': '04 04 04 04 04 04 04',
    '}': '08 04 04 02 04 04 08', '~': '00 00 08 15 02 00 00',
    '\u00a1': '00 00 04 00 04 04 04 04 04', '\u00bf': '00 00 04 00 04 08 10 11 0E',
    '\u00ab': '00 00 05 0A 14 0A 05', '\u00bb': '00 00 14 0A 05 0A 14', '\u00b0': '06 09 09 06 00 00 00',
    '\u00b7': '00 00 00 04 00 00 00', '\u00a9': '0E 11 17 19 17 11 0E', '\u00ae': '0E 11 1D 1B 1D 1B 0E',
    '\u00a3': '06 09 08 1C 08 09 16', '\u00a2': '04 0E 15 14 15 0E 04', '\u00a5': '11 0A 04 1F 04 1F 04',
    '\u00a7': '0E 10 0E 11 0E 01 0E', '\u00aa': '0E 12 0E 00 1E 00 00', '\u00ba': '0C 12 0C 00 1E 00 00',
    '\u00b5': '00 00 11 11 11 13 1D 10 10', '\u00b6': '0F 1D 1D 0D 05 05 05', '\u00b1': '04 04 1F 04 04 00 1F',
    '\u00ac': '00 00 1F 01 01 00 00', '\u00b2': '0C 02 04 0E 00 00 00', '\u00b3': '0E 02 06 02 0E 00 00',
    '\u00b9': '04 0C 04 0E 00 00 00', '\u00a6': '04 04 04 00 04 04 04', '\u00ad': '00 00 00 0E 00 00 00',
    '\u00a8': '0A 00 00 00 00 00 00', '\u00af': '1F 00 00 00 00 00 00', '\u00b4': '02 04 00 00 00 00 00',
    '\u00b8': '00 00 00 00 00 00 00 04 08', '\u00a4': '00 11 0E 0A 0E 11 00', '\u00d7': '00 11 0A 04 0A 11 00',
    '\u00f7': '00 04 00 1F 00 04 00', '\u00c6': '0F 14 14 1F 14 14 17', '\u00e6': '00 00 1A 05 1F 14 1B',
    '\u00d8': '0E 13 15 15 15 19 0E', '\u00f8': '00 01 0E 13 15 19 0E', '\u00df': '0C 12 12 16 11 11 16 10',
    '\u00d0': '1C 12 11 1D 11 12 1C', '\u00f0': '0A 04 0A 01 0F 11 0E', '\u00de': '10 1E 11 11 1E 10 10',
    '\u00fe': '10 10 1E 11 11 11 1E 10 10', '\u00bc': '11 12 14 09 13 05 01', '\u00bd': '11 12 14 0B 11 02 03',
    '\u00be': '19 0A 1C 09 13 05 01', '\u00a0': '00 00 00 00 00 00 00',
}
# accent marks: two rows drawn above the base letter
MARKS = {'grave': '08 04', 'acute': '02 04', 'circ': '04 0A', 'tilde': '0D 16', 'uml': '00 0A', 'ring': '04 0A'}
DOTLESS_I = '00 00 0C 04 04 04 0E'
ACCENTED = {}  # character -> (base character, mark)
for code, base, marks in [(0xC0, 'A', 'grave acute circ tilde uml ring'), (0xC8, 'E', 'grave acute circ uml'),
                          (0xCC, 'I', 'grave acute circ uml'), (0xD2, 'O', 'grave acute circ tilde uml'),
                          (0xD9, 'U', 'grave acute circ uml'), (0xE0, 'a', 'grave acute circ tilde uml ring'),
                          (0xE8, 'e', 'grave acute circ uml'), (0xEC, 'i', 'grave acute circ uml'),
                          (0xF2, 'o', 'grave acute circ tilde uml'), (0xF9, 'u', 'grave acute circ uml')]:
    for i, m in enumerate(marks.split()):
        ACCENTED[chr(code + i)] = (base, m)
ACCENTED.update({'\u00d1': ('N', 'tilde'), '\u00f1': ('n', 'tilde'), '\u00dd': ('Y', 'acute'),
                 '\u00fd': ('y', 'acute'), '\u00ff': ('y', 'uml'), '\u00c7': ('C', 'cedilla'),
                 '\u00e7': ('c', 'cedilla')})


def rows(spec):
    r = [int(v, 16) for v in spec.split()]
    return r + [0] * (9 - len(r))


def glyph_rows(ch):
    """11 rows of 5 bits: 2 rows for accents on capitals, then the 9 rows of the letter."""
    if ch in GLYPHS:
        return [0, 0] + rows(GLYPHS[ch])
    if ch in ACCENTED:
        base, mark = ACCENTED[ch]
        body = rows(DOTLESS_I if base == 'i' else GLYPHS[base])
        if mark == 'cedilla':
            body[7], body[8] = 0x04, 0x08
            return [0, 0] + body
        m = rows(MARKS[mark])[:2]
        if base.islower():  # mark in the rows above the x-height, one row clear of the letter
            return [0, m[0], m[1]] + body[1:]
        return m + body
    return None


def make_font(scale, fill, outline=(20, 20, 40, 255)):
    """Returns (PNG bytes, frame table) for the 224 glyphs of ISO-8859-1 32..255."""
    cells = []
    for code in range(32, 256):
        g = glyph_rows(chr(code)) or [0, 0, 0x1F, 0x11, 0x11, 0x11, 0x11, 0x11, 0x1F, 0, 0]
        used = [c for c in range(5) if any(r & (0x10 >> c) for r in g)]
        if code == 32:
            first, last = 0, 2
        else:
            first, last = (used[0], used[-1]) if used else (0, 2)
        cols = last - first + 1
        cells.append((g, first, cols * scale + 3))
    h = 11 * scale + 2
    per_row = 16
    cw = max(c[2] for c in cells)
    img = Img(cw * per_row, h * ((len(cells) + per_row - 1) // per_row))
    table = [len(cells)]
    for i, (g, first, w) in enumerate(cells):
        ox, oy = (i % per_row) * cw, (i // per_row) * h
        on = set()
        for r, bits in enumerate(g):
            for c in range(5):
                if bits & (0x10 >> c):
                    for dy in range(scale):
                        for dx in range(scale):
                            on.add(((c - first) * scale + dx + 1, r * scale + dy + 1))
        for (x, y) in on:
            for dx in (-1, 0, 1):
                for dy in (-1, 0, 1):
                    if (x + dx, y + dy) not in on:
                        img.set(ox + x + dx, oy + y + dy, outline)
        for (x, y) in on:
            img.set(ox + x, oy + y, fill)
        table += [ox, oy, w, h, 0, 0]
    return img.png(), table


def draw_text(img, x, y, text, fill, scale=1):
    """Writes text into a placeholder image with the 5x9 font."""
    for ch in text:
        g = glyph_rows(ch)
        for r, bits in enumerate(g):
            for c in range(5):
                if bits & (0x10 >> c):
                    img.rect(x + c * scale, y + r * scale, scale, scale, fill)
        x += 6 * scale


def text_image(w, h, colour, text, scale):
    img = Img(w, h)
    img.box(0, 0, w, h, colour)
    tx = (w - 6 * scale * len(text)) // 2
    draw_text(img, tx + 1, (h - 11 * scale) // 2 + 1, text, (40, 20, 0, 255), scale)
    draw_text(img, tx, (h - 11 * scale) // 2, text, (255, 255, 255, 255), scale)
    return img


def animation(frames, fw, fh, colour, cols=8):
    """A placeholder animation: frames fw x fh in a grid, anchored at their centre."""
    rows_ = (frames + cols - 1) // cols
    img = Img(fw * min(cols, frames), fh * rows_)
    table = [frames]
    for f in range(frames):
        x, y = (f % cols) * fw, (f // cols) * fh
        k = 1.0 - 0.15 * (f % 4) / 3
        img.box(x, y, fw, fh, tuple(int(c * k) for c in colour[:3]) + (colour[3],))
        table += [x, y, fw, fh, fw // 2, fh // 2]
    return img.png(), table


def tiles(cols, rows_, w, h, colour, arrows=False):
    """A placeholder tile sheet of cols x rows frames; with arrows, frame % 4 points up, down, left, right."""
    img = Img(w, h)
    fw, fh = w // cols, h // rows_
    for f in range(cols * rows_):
        x0, y0 = (f % cols) * fw, (f // cols) * fh
        k = 1.0 - 0.25 * (f // cols) / max(1, rows_ - 1)
        img.box(x0, y0, fw, fh, tuple(int(c * k) for c in colour[:3]) + (colour[3],))
        if arrows:
            m, d = fw // 2, f % 4
            for i in range(fw - 4):  # a head as wide as the tile, then a stem
                for j in range(-min(i, m - 2), min(i, m - 2) + 1) if i < m - 1 else range(-1, 2):
                    a, b = m + j, 2 + i
                    img.set(*[(x0 + a, y0 + b), (x0 + a, y0 + fh - 1 - b), (x0 + b, y0 + a), (x0 + fw - 1 - b, y0 + a)][d],
                            (255, 255, 255, 255))
    return img


def track_tiles(r, colour):
    """BMX track tiles, 3x3 frames of r px: frame k is see-through above the surface the rider
    rides on tile shape k (app/board/Hero), so the rider drawn before the track stays seen; 8 is solid."""
    h = r // 2

    def s(a):
        return math.sin(math.radians(a))
    surface = [lambda x: h, lambda x: h - h * (s(270 + 90 * x / r) + 1), lambda x: r - x,
               lambda x: r - h * s(90 * x / r), lambda x: h + h * (1 - s(90 + 90 * x / r)), lambda x: x,
               lambda x: -h * s(180 + 90 * x / r), lambda x: h - h * (s(270 + 90 * x / r) + 1), lambda x: 0]
    img = Img(3 * r, 3 * r)
    for f, top in enumerate(surface):
        for x in range(r):
            y = min(r - 1, int(top(x)))
            img.rect((f % 3) * r + x, (f // 3) * r + y, 1, r - y, colour)
            if f < 8:
                img.rect((f % 3) * r + x, (f // 3) * r + y, 1, 2, tuple(c * 3 // 5 for c in colour[:3]) + (255,))
    return img


def flags():
    img = Img(90, 14)
    stripes = [None, [(0x0055A4, 'v'), (0xFFFFFF, 'v'), (0xEF4135, 'v')],
               [(0x009246, 'v'), (0xFFFFFF, 'v'), (0xCE2B37, 'v')],
               [(0x000000, 'h'), (0xDD0000, 'h'), (0xFFCE00, 'h')],
               [(0xAA151B, 'h'), (0xF1BF00, 'h'), (0xAA151B, 'h')]]
    img.rect(0, 0, 18, 14, rgb(0x012169))  # English: blue with a white-edged red cross
    img.rect(0, 5, 18, 4, rgb(0xFFFFFF))
    img.rect(7, 0, 4, 14, rgb(0xFFFFFF))
    img.rect(0, 6, 18, 2, rgb(0xC8102E))
    img.rect(8, 0, 2, 14, rgb(0xC8102E))
    for n in range(1, 5):
        for i, (c, d) in enumerate(stripes[n]):
            if d == 'v':
                img.rect(n * 18 + i * 6, 0, 6, 14, rgb(c))
            else:
                img.rect(n * 18, [0, 5, 9][i], 18, [5, 4, 5][i], rgb(c))
    return img


def soft_keys():
    """Four 20x20 frames anchored at their centre; 2 is the back key (cross), 3 the select key (tick)."""
    img = Img(80, 20)
    table = [4]
    for f in range(4):
        img.box(f * 20, 0, 20, 20, rgb([0x606060, 0x606060, 0xC03020, 0x30A040][f]))
        table += [f * 20, 0, 20, 20, 10, 10]
    for i in range(12):
        img.rect(40 + 4 + i, 4 + i, 2, 1, rgb(0xFFFFFF))
        img.rect(40 + 15 - i, 4 + i, 2, 1, rgb(0xFFFFFF))
    for i in range(5):
        img.rect(60 + 4 + i, 10 + i, 2, 1, rgb(0xFFFFFF))
    for i in range(8):
        img.rect(60 + 8 + i, 14 - i - 1, 2, 1, rgb(0xFFFFFF))
    return img.png(), table


def midi():
    """A silent MIDI file: format 0, one track holding only the end-of-track event, one beat in."""
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\x60\xff\x2f\x00'


def halfpipe():
    """The half-pipe: a ramp 240 wide whose hollow (a circle about the top centre) is see-through."""
    img = plain(240, 360, 0x9696AA)
    for y in range(100):
        for x in range(240):
            d = (x - 120) ** 2 + y * y
            if d < 96 * 96:
                img.set(x, y, (0, 0, 0, 0))
            elif d < 100 * 100:
                img.set(x, y, rgb(0x505064))
    return img


def plain(w, h, colour, edge=True):
    """One colour, with a darker edge unless the image is tiled or fills the screen."""
    img = Img(w, h)
    c = rgb(colour) if isinstance(colour, int) else colour
    img.box(0, 0, w, h, c, None if edge else c)
    return img


# ---------------------------------------------------------------- the pack
SOUNDS = [(4, 0xEE8BDF0A), (18, 0x0677C5ED), (32, 0x93120B25), (46, 0x41CCE8C4)]
FONTS = {428: (0x71485D9F, 2, (255, 220, 60, 255)),   # spriteA titleFont: menu items, tables
         443: (0x5445A8F8, 1, (255, 255, 255, 255)),  # spriteB font: body text
         458: (0x61857B91, 2, (255, 255, 255, 255)),  # spriteC scrollFont/smallFont: screen titles
         473: (0x6B23513E, 2, (160, 230, 255, 255))}  # spriteD bitmapFont: name entry
# offset: (identifier, what); what is an Img, or a (png, frame table) for an animation
OBJECTS = {
    488: (0x55ED6EB2, animation(28, 6, 6, rgb(0xFFF0A0))),              # sparks, frames 0..27
    503: (0x3D5C810D, plain(64, 20, 0xF0D040)),                         # banner
    518: (0x9293F90E, text_image(184, 56, rgb(0xD04010), 'EXTREME SPORTS', 2)),
    533: (0xC64832BC, flags()),                                         # 5 flags 18x14
    548: (0xB896D5A9, tiles(4, 4, 60, 60, rgb(0x3070D0), True)),        # arrows: frame % 4 = up down left right
    563: (0x2EAA0A33, tiles(4, 4, 60, 60, rgb(0x30B050), True)),        # 4x4 arrows, as 548
    578: (0x0E467B84, plain(192, 232, (20, 30, 60, 150))),              # text panel at (24, 74), 15 lines
    593: (0x4897F36E, soft_keys()),                                     # soft key icons 2, 3
    608: (0x0AA3899F, text_image(96, 72, rgb(0x4060C0), 'AUDIO', 2)),
    623: (0x04DE37A5, plain(16, 16, 0xC85A20, False)),                  # tiled overlay
    638: (0x1C55780D, plain(240, 56, 0x6B4A2A, False)),                 # menu ground
    653: (0x9EE4D351, plain(240, 24, 0x4E7A34, False)),                 # menu ridge
    668: (0x5B8B6436, plain(80, 28, (255, 255, 255, 110))),             # clouds (see-through)
    683: (0x835F8DB2, plain(56, 24, (255, 244, 192, 140))),
    698: (0x6586229D, plain(96, 30, (232, 232, 240, 110))),
    713: (0x54C18B2C, tiles(3, 1, 48, 12, rgb(0x303030))),              # bird 3x1
    728: (0xB1599164, plain(8, 8, 0x808080)),
    743: (0x46566918, plain(240, 360, 0xA8DCF0, False)),                # skateboard backdrop (drifts right), skydiving 'tree'
    758: (0x443C7E81, plain(40, 32, 0x8B7D6B)),
    773: (0xE370D293, plain(144, 32, 0x505878)),                        # spring knob
    788: (0x55D49F96, animation(9, 12, 12, rgb(0xFF6040))),             # markers 0..8
    803: (0xA8BFAE6A, tiles(3, 1, 120, 40, rgb(0x9A8060))),             # wall holds 3x1
    818: (0x09E9B7A9, plain(60, 120, 0x807060, False)),                 # wall strip, drawn three times
    833: (0x5408C265, animation(4, 24, 32, rgb(0xE04040))),             # climber
    848: (0x1696149C, animation(4, 24, 32, rgb(0xE07040))),
    863: (0x6EE5A2BE, plain(64, 40, 0xD0C090)),                         # sign
    878: (0x85796E93, plain(28, 232, 0x40C040)),                        # gauge fill / low track
    893: (0xF41098BF, plain(28, 232, 0x404040)),                        # gauge back / high track
    908: (0xAF98A924, plain(16, 400, 0x9CD0EC, False)),                 # sky strip tiled above the half-pipe's horizon
    923: (0xE4C0A1B4, tiles(4, 1, 64, 16, rgb(0xFFD040))),              # markers 4x1
    938: (0x5838236C, animation(26, 24, 32, rgb(0xE05050))),            # skydiver 0..25
    953: (0x137007D7, plain(240, 64, 0x5A8F4A, False)),                 # hills
    968: (0x79998B1F, plain(240, 40, 0x707070, False)),                 # road
    983: (0xE32FD3ED, plain(200, 16, 0xA0522D)),                        # ribbon
    998: (0x99D12811, animation(34, 24, 32, rgb(0xE04060))),            # skater 0..33
    1013: (0x6DDC3786, halfpipe()),                                     # half-pipe frame
    1028: (0x98A222E1, plain(160, 200, (120, 130, 150, 255))),
    1043: (0xB1FA9DF4, plain(40, 16, 0xF0F040)),
    1058: (0xA3283E4B, plain(24, 24, 0xFFFFA0)),
    1073: (0x9C2DD4B4, plain(140, 24, 0x303048)),                       # power meter / reels
    1088: (0x797BD87D, plain(240, 32, 0x202060)),                       # slide banner
    1103: (0x668DCBDB, track_tiles(64, rgb(0xB08040))),                 # track tiles 3x3
    1118: (0x43616181, plain(240, 320, 0x87CEEB, False)),               # BMX sky
    1133: (0xA3E0754C, animation(50, 24, 32, rgb(0xD03030))),           # rider 0..49
    1148: (0xAF8CA38F, animation(4, 32, 8, rgb(0x303030))),             # bike 0..3
    1163: (0x65FB349D, plain(8, 32, 0xFF3030)),                         # flag marker
    1178: (0x2A2247CD, plain(240, 320, 0x87CEEB, False)),               # pattern event backdrop
    1193: (0x0B249A35, animation(45, 24, 24, rgb(0xF0A020))),           # keys 0..44
    1208: (0x416E2035, plain(8, 8, 0xFFFF00)),                          # pip
    1223: (0xDB73F129, tiles(4, 4, 320, 320, rgb(0x8B5A2B))),            # dirt tiles 4x4, 80 px: a jump lands before the next mark
    1238: (0xA07FF066, plain(240, 200, 0x87CEEB, False)),               # sky
    1253: (0x30DB5189, animation(27, 32, 32, rgb(0xD04020))),           # motocross rider 0..26
    1268: (0xC6E246D1, plain(200, 60, 0x4F7942)),                       # hill
    1283: (0x64484052, plain(64, 24, 0xF4F4F4)),                        # cloud
    1298: (0x0CBE3FEB, tiles(3, 1, 96, 32, rgb(0xFFE060))),             # sun 3x1
    1313: (0x3A25E991, plain(128, 24, 0xE0C080, False)),                # beach, three tiles across
    1328: (0xBB5B5BB5, tiles(4, 1, 256, 100, rgb(0x2060A0))),           # far waves 4x1, y 220 down
    1343: (0x0F240E7F, tiles(4, 1, 256, 40, rgb(0x3080C0))),            # near waves 4x1
    1358: (0xF63F6392, tiles(4, 1, 256, 24, rgb(0xF0F0F0))),            # clouds 4x1
    1373: (0x177DDDD9, tiles(4, 1, 128, 24, rgb(0x2E8B57))),            # trees 4x1
    1388: (0x3A8060A3, animation(40, 32, 32, rgb(0xE06030))),           # surfer 0..39
    1403: (0x25A8BA35, plain(16, 320, 0x87CEEB, False)),                # sky strip (surfing, skydiving)
    1418: (0x3CD36E39, text_image(160, 80, rgb(0x303090), 'CGX', 3)),
    1433: (0xC15729EE, text_image(160, 80, rgb(0x309030), 'PRESENTS', 2)),
}


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def entry(ident, kind, name, data):
    write(name, data)
    return struct.pack('>iIBi', len(name) + 4, ident, 0x80 | kind, len(data)) + name.encode('ascii')


def anim_bytes(png, table):
    frames = struct.pack('>%dh' % len(table), *table)
    return struct.pack('>i', len(frames)) + frames + png


def build_pack():
    index = bytearray(INDEX_SIZE)
    index[0:4] = struct.pack('>i', len(SOUNDS) + 68)  # not read by the code
    placed = {}
    widths = {}
    for n, (off, ident) in enumerate(SOUNDS):
        placed[off] = entry(ident, 2, str(n), midi())
    for n, off in enumerate(range(428, INDEX_SIZE, 15)):
        name = chr(ord('a') + n // 10) + str(n % 10)
        if off in FONTS:
            ident, scale, fill = FONTS[off]
            png, table = make_font(scale, fill)
            widths[off] = [table[3 + 6 * i] for i in range(table[0])]
            placed[off] = entry(ident, 11, name, anim_bytes(png, table))
        else:
            ident, obj = OBJECTS[off]
            if isinstance(obj, Img):
                placed[off] = entry(ident, 1, name, obj.png())
            else:
                placed[off] = entry(ident, 11, name, anim_bytes(*obj))
    for off, e in placed.items():
        index[off:off + len(e)] = e
        size = os.path.getsize(os.path.join(OUT, e[13:].decode()))
        assert size < BUFFER_SIZE, (off, size)
    assert len(index) == INDEX_SIZE
    write('x.spg', bytes(index))
    return widths


# ---------------------------------------------------------------- strings
# Lines the code draws without wrapping: (strings, fonts by offset); each must fit the
# 240-pixel screen. Menu titles are cut into words, each drawn on its own line.
UNWRAPPED = [([4, 9, 1, 2, 10, 14, 68, 69, 80, 86, 87, 88, 89, 90], [443]), ([23], [428, 443, 458, 473]),
             ([19], [473]), ([5, 18, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 42, 43, 44, 45, 46, 47,
                                50, 52, 53, 54, 55, 62], [428])]
TITLES = [14, 18, 30, 31, 32, 33, 34, 35, 37, 38, 39, 51, 56]


def check(lang, strings, widths):
    def width(font, text):
        sp = widths[font][0] if font != 428 else 40 * 24 // 100  # spriteA's space: 40% of its height
        return sum(sp if c == 32 else widths[font][c - 32] for c in text)
    lines = [(s, f) for idx, fonts in UNWRAPPED for s in idx for f in fonts]
    todo = [(strings[s], f) for s, f in lines] + [(w, 458) for t in TITLES for w in strings[t].split(b' ')]
    todo.append((strings[66] + b' [' + max(strings[21], strings[22], key=len) + b']', 428))
    todo.append((strings[46] + b' [a]', 428))
    for text, font in todo:
        if width(font, text) > 232:
            print('%s: too wide (%d px) in font %d: %s' % (lang, width(font, text), font, text.decode('latin-1')))
    for t in (57, 59, 60):  # wrapped at 112 pixels above a table 55 pixels lower: two lines at most
        lines, w = 1, 0
        for i, word in enumerate(strings[t].split(b' ')):
            w += width(428, (b' ' if i else b'') + word)
            if w >= 112 and i:
                lines, w = lines + 1, width(428, b' ' + word)
        if lines > 2:
            print('%s: %d takes %d lines' % (lang, t, lines))
    for t in TITLES:
        if len(strings[t].split(b' ')) > 3:
            print('%s: title %d has more than three words' % (lang, t))


def build_strings(widths):
    for lang in LANGS:
        strings = [b''] * STRING_COUNT
        with open(os.path.join(TEXTS, lang + '.txt'), encoding='utf-8') as f:
            for line in f:
                line = line.rstrip('\n')
                if line.strip() and not line.startswith('//'):
                    n, _, text = line.partition(' ')
                    for mark in '!?:;':  # French spacing: keep the mark on the word's line
                        text = text.replace(' ' + mark, '\u00a0' + mark)
                    assert all(glyph_rows(c) for c in text), (lang, text)
                    strings[int(n)] = text.encode('iso-8859-1')
        check(lang, strings, widths)
        out = b''.join(struct.pack('<H', len(s)) + s for s in strings)
        assert len(out) < BUFFER_SIZE
        write('cUItext_%s.bin' % lang, out)


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    build_strings(build_pack())
