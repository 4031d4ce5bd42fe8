#!/usr/bin/env python3
# Writes the placeholder resources under src/main/resources: flat-colour PNGs, the smallest
# .anu/.aej/.trans files that give every animation, frame and box the code asks for, tile maps,
# level scripts, the enemy table, string tables, an empty font and a silent MIDI.
# Byte layouts follow the loaders (AnimLoader, FrameAnimation, ObjectPool, SaveManager, BitmapFont).
# Run from the project root: python3 tools/gen_resources.py
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
sizes = {}  # png path -> (w, h), to check the .anu rectangles


def write(path, data):
    full = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)


def png(path, w, h, rgba):
    """One flat colour (r, g, b, a)."""
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    row = b'\x00' + bytes(rgba) * w
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))
    write(path, data)
    sizes[path] = (w, h)


def s16(*v):
    return struct.pack('>%dh' % len(v), *v)


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


# ---------------------------------------------------------------- images
DARK, MID, LIGHT = (32, 40, 64, 255), (96, 112, 160, 255), (200, 200, 120, 255)

# (w, h) where the drawing code divides or places the image; every other image is 16x16
IMAGES = {
    # logos and splash
    '/Gplus/gamelogo.png': (128, 48), '/Gplus/clip.png': (128, 32), '/Gplus/logo4.png': (128, 64),
    '/logo/horngame.png': (128, 64), '/Gplus/bg.png': (176, 208), '/Gplus/soundAsk.png': (128, 32),
    '/Gplus/logo51.png': (64, 32), '/Gplus/logo52.png': (64, 32), '/Gplus/last.png': (176, 208),
    '/CG/splashBk.png': (176, 208),
    # title menu: 8-row label strips, background, petals
    '/menu/mainmenu_bg.png': (176, 208), '/menu/Text_mainmenu_sele.png': (80, 128),
    '/menu/Text_mainmenu_unsele.png': (80, 128), '/menu/menu_feihua1.png': (8, 8),
    '/menu/menu_feihua2.png': (8, 8),
    # shared UI
    '/alpha_block.png': (8, 8), '/menu/dialog_edge.png': (4, 8), '/menu/softkey_bg.png': (176, 18),
    '/menu/gameSoftkey.png': (176, 18), '/menu/Arrow_tiny.png': (16, 8), '/menu/Loading_fill.png': (128, 12),
    # help: 15-cell digits, 12 help frames, key sprites
    '/menu/g_num_7h_red.png': (150, 10), '/menu/Text_HelpUI.png': (120, 144), '/menu/UI_PhoneKey.png': (64, 64),
    # digit strips (cells: white 15 and 16, blue/green 15, yellow 10, g_num_5 12 and 13, Num_Big 5,
    # imgNumber3 11, hitEnd 10, comboNumEnd 10)
    '/menu/g_num_7h_white.png': (240, 10), '/menu/g_num_7h_blue.png': (150, 10),
    '/menu/g_num_7h_green.png': (150, 10), '/menu/g_num_yellow.png': (100, 10), '/menu/g_num_5.png': (156, 8),
    '/menu/Num_Big.png': (60, 16), '/menu/imgNumber3.png': (110, 12), '/game/hitEnd.png': (100, 12),
    '/game/comboNumEnd.png': (100, 14), '/game/comboNameEnd.png': (48, 14),
    # strips of rows: map names 10, result ranks 7, magic names 5, weapon names 18
    '/levelmap/text_map_name.png': (80, 140), '/menu/Result_name.png': (64, 112), '/menu/magicName.png': (64, 60),
    '/menu/Text_Weapon_Name.png': (64, 216),
    # 18 weapon icons of 14x14 in 3 columns; minimap icons: four 12x12 cells, then a 16 px row
    '/menu/weapon_icon.png': (42, 84), '/menu/MiniMap_Icon.png': (48, 28),
    # volume gauge: a 32 px bar, and the muted icon 32 px lower
    '/menu/volume_bar.png': (32, 64),
    # battle HUD
    '/menu/bloodline.png': (100, 8), '/menu/igm_bloodline.png': (80, 8), '/game/bossbloodline.png': (120, 8),
    '/menu/hpmpexp.png': (64, 24), '/menu/magiclock.png': (16, 16),
    # portraits and full-screen pictures
    '/game/WuKong.png': (48, 48), '/game/SanZang.png': (48, 48), '/game/magic_bg.png': (176, 208),
    '/game/UI_lose.png': (120, 40),
    # tile sets: two 16x16 tiles each (battle maps use set 0, the village map set 1)
    '/map/tileSet00_16X16.png': (32, 16), '/village/tileSet01_16X16.png': (32, 16),
}
for _n in range(10):
    IMAGES['/map/map_%d.png' % _n] = (256, 320)

OTHER_IMAGES = [
    # loaded directly
    '/menu/Icon_Bottle.png', '/menu/UI_03_icon.png', '/menu/Hold5.png', '/menu/g_progress_bar.png',
    '/menu/igm_changeIcon.png', '/menu/text_temp3.png', '/menu/new_weapon_done.png', '/menu/sltweaponlock.png',
    '/menu/arrowbutton.png', '/village/Arrow_Village.png', '/menu/Loading_Ani.png',
    # through .anu resolvers
    '/menu/UI_01.png', '/menu/UI_02_icon.png', '/menu/text_01.png', '/menu/text_02.png', '/menu/text_03.png',
    '/menu/text_04.png', '/menu/text_05.png', '/menu/Hero_Face.png', '/menu/UI_InFighting.png',
    '/menu/Tower_Lv.png', '/menu/Effect_newskill1.png', '/menu/Pop_Frame.png', '/menu/Effect_levelup.png',
    '/menu/levelupbg.png', '/menu/text_result.png', '/menu/text_result2.png', '/menu/Result_title.png',
    '/menu/dialog_material.png', '/menu/text_skip.png', '/menu/Text_WK_Name.png', '/menu/new_icon.png',
    '/menu/WeaponMixing.png', '/menu/star.png', '/game/Status_Dizzy.png', '/game/Status_Confuse.png',
    '/levelmap/UI_Map4.png', '/village/Ani_WK_Run.png', '/village/Text_ImmortalName.png',
    '/village/Dragon.png', '/village/Guanyin.png', '/village/EarthGod.png', '/village/Laozi.png',
    '/village/Earth.png', '/village/Longnv.png', '/village/Sanzang.png',
]


def make_images():
    for p, (w, h) in IMAGES.items():
        if p == '/alpha_block.png':
            col = (0, 0, 0, 128)
        elif p == '/menu/gameSoftkey.png':  # drawn over the battle's item and skill icons
            col = (0, 0, 0, 0)
        elif w >= 176 or p.startswith('/map/map_'):
            col = DARK
        elif 'num' in p.lower() or 'hitEnd' in p:
            col = LIGHT
        else:
            col = MID
        png(p, w, h, col)
    for p in OTHER_IMAGES:
        png(p, 16, 16, MID)
    for n in range(6):  # /Gplus/logo0..5.png
        png('/Gplus/logo%d.png' % n, 128, 64, MID)


# ---------------------------------------------------------------- .anu (AnimLoader / ImageBundle)
def anu(path, frames_per_action, pngs):
    """frames_per_action: one entry per action. Every frame shows module set 0: an 8x8 rectangle
    of the first PNG (nothing when there is no PNG). Each PNG gets one 8x8 rectangle."""
    d = s16(1) + utf('') + struct.pack('>b', len(frames_per_action))
    first = 0
    for n in frames_per_action:
        d += s16(first, first + n - 1)
        first += n
    d += s16(first)
    for _ in range(first):
        d += s16(0) + struct.pack('>b', 2) + s16(0, 0)  # set 0, hold 2 more ticks, no move
    mods = 1 if pngs else 0
    d += s16(4 * mods, 1) + s16(mods)
    if mods:
        d += s16(0, 0, 0) + struct.pack('>b', 0)  # rect 0 at (0, 0), tile of file 0, no flip
    d += s16(len(pngs)) + struct.pack('>b', len(pngs))
    for p in pngs:
        w, h = sizes[p]
        assert w >= 8 and h >= 8, p
        d += s16(1, 0, 0, 8, 8)
    d += s16(0) * 5  # arcs, lines, rects, round rects, pairs
    write(path, d)


def make_anus():
    m = '/menu/'
    help_pngs = [m + x + '.png' for x in (
        'UI_01', 'text_03', 'Hero_Face', 'MiniMap_Icon', 'UI_InFighting', 'g_num_7h_white', 'g_num_7h_blue',
        'g_num_7h_red', 'g_num_yellow', 'UI_PhoneKey', 'bloodline', 'Text_HelpUI', 'gameSoftkey', 'UI_03_icon',
        'Icon_Bottle', 'Tower_Lv')]
    anu('/menu/GW_UI_Help.anu', [1] * 6, help_pngs)                                  # help pages 0-5
    for name in ('Dragon', 'Guanyin', 'EarthGod', 'Laozi', 'Earth', 'Longnv', 'Sanzang'):
        anu('/village/%s.anu' % name, [1], ['/village/%s.png' % name])
    anu('/menu/effect_EatItem.anu', [1, 1], [m + 'Icon_Bottle.png', m + 'Effect_newskill1.png', m + 'Pop_Frame.png'])
    anu('/menu/GW_UI_Set.anu', [1], [m + 'UI_01.png', m + 'text_03.png'])
    anu('/menu/battleUI.anu', [1], [m + x + '.png' for x in ('UI_01', 'g_num_7h_white', 'UI_InFighting', 'Hero_Face', 'Tower_Lv')])
    anu('/menu/LevelResult.anu', [1], [m + x + '.png' for x in ('UI_01', 'g_num_7h_white', 'text_result', 'text_result2', 'Tower_Lv')])
    anu('/menu/LevelResultFont.anu', [1], [m + 'Result_title.png'])
    anu('/menu/effect_levelup.anu', [1], [m + 'Effect_levelup.png'])
    anu('/menu/effect_AddDone.anu', [1], [m + 'Effect_newskill1.png'])
    anu('/menu/Levelup.anu', [1, 1, 1], [m + 'levelupbg.png'])                          # hero level-up 0-2
    anu('/game/Dizzy.anu', [1], ['/game/Status_Dizzy.png'])
    anu('/game/Confuse.anu', [1], ['/game/Status_Confuse.png'])
    anu('/game/superAtkBg.anu', [1, 1], ['/game/magic_bg.png'])                          # skill cut-in 0-1
    anu('/game/UI_Lose_Font.anu', [1], ['/game/UI_lose.png'])
    anu('/menu/UI_Loading.anu', [1, 1], ['/village/Dragon.png', m + 'Loading_Ani.png'])  # loading phase 0-1
    anu('/menu/dialog.anu', [1, 1], [m + 'dialog_material.png'])                          # box open/close
    anu('/menu/Text_skip.anu', [1], [m + 'text_skip.png', m + 'dialog_material.png'])
    anu('/menu/DialogPush5.anu', [1], [m + 'UI_PhoneKey.png'])
    anu('/levelmap/select.anu', [1], ['/levelmap/UI_Map4.png'])
    anu('/menu/GW_UI_SystemMenu.anu', [1], [m + 'UI_01.png', m + 'text_01.png', m + 'text_03.png'])
    anu('/menu/PauseMenu.anu', [1] * 6, [m + x + '.png' for x in (                       # tab 0-4 + 1
        'UI_01', 'UI_03_icon', 'text_01', 'text_03', 'text_05', 'g_num_7h_white', 'text_02', 'Tower_Lv',
        'UI_02_icon', 'Text_WK_Name', 'Text_WK_Name')])
    anu('/menu/slt_new.anu', [1] * 4, [m + 'UI_01.png', m + 'new_icon.png'])             # cursor 0-3
    anu('/menu/shopUI.anu', [2] * 5, [m + x + '.png' for x in (                          # panels 0-4, frames 0-1
        'UI_01', 'UI_03_icon', 'text_02', 'text_03', 'text_04', 'UI_02_icon', 'text_05', 'g_progress_bar',
        'Tower_Lv', 'Hold5', 'g_num_7h_white', 'Icon_Bottle', 'Icon_Bottle')])
    anu('/village/Push5.anu', [1] * 7, [m + 'UI_PhoneKey.png', m + 'text_04.png', '/village/Text_ImmortalName.png'])
    anu('/menu/stocktaking.anu', [1], [m + 'WeaponMixing.png'])
    anu('/village/player.anu', [1] * 4, ['/village/Ani_WK_Run.png'])                      # walk states 0-3
    anu('/menu/effect_WeaponDone.anu', [1], [m + 'star.png', m + 'Effect_newskill1.png'])


# ---------------------------------------------------------------- .aej / .trans (FrameAnimation)
def box(x, y, w, h, kind):
    return s16(x, y, w, h) + struct.pack('>b', kind)


def tables(pieces, anims, groups):
    """pieces: one (bitmap, dx, dy) per composition; anims: lists of (composition, 10 ms units);
    groups: the box list of each composition (boxes in the first list, which keeps w and h)."""
    d = s16(len(pieces)) + s16(*range(1, len(pieces) + 1))
    for b, dx, dy in pieces:
        d += struct.pack('>bbb', b, dx, dy)
    d += s16(len(anims))
    total = 0
    for a in anims:
        total += len(a)
        d += s16(total)
    for a in anims:
        for c, t in a:
            d += struct.pack('>BBB', c, t, 0)
    d += s16(len(groups))
    for g in groups:
        d += struct.pack('>b', len(g)) + b''.join(g) + struct.pack('>b', 0)
    return d


def aej(path, w, h, argb4444, pieces, anims, groups):
    """One w x h bitmap of one colour: palette entry 1, runs of up to 128 pixels (palette mode 7)."""
    n = w * h
    rle = b''
    while n > 0:
        r = min(n, 128)
        rle += struct.pack('>B', ((r - 1) << 1) | 1)
        n -= r
    d = struct.pack('>b', 0) + s16(1) + struct.pack('>BB', w, h)
    d += struct.pack('>bBB', 1, 2, 7) + struct.pack('>HH', 0, argb4444)
    d += struct.pack('>i', len(rle)) + struct.pack('>i', 0) + rle
    write(path, d + tables(pieces, anims, groups))


def trans(path, sheet, w, h, pieces, anims, groups):
    name = sheet.encode()
    d = struct.pack('>bb', 2, len(name)) + name + s16(1) + s16(0, 0) + struct.pack('>BB', w, h)
    write(path, d + tables(pieces, anims, groups))
    png('/Animation/%s.png' % sheet, w, h, LIGHT)


def make_frame_anims():
    # Hero (wukong.aej): 14 actions, weaponId is 0. Box 0 body; box 1 fire point, shown in the
    # first step of the looping stand (10) and move (2) actions, so the hero shoots once a loop;
    # box 3 attack, in the second step of the slash combo 4-9.
    body = box(0, -40, 24, 40, 0)
    groups = [[body], [body, box(24, -24, 8, 8, 1)], [body, box(16, -40, 32, 40, 3)]]
    anims = []
    for a in range(14):
        if a in (2, 10):
            anims.append([(1, 10), (0, 20)])
        elif 4 <= a <= 9:
            anims.append([(0, 10), (2, 20)])
        else:
            anims.append([(0, 30)])
    aej('/Animation/wukong.aej', 24, 40, 0xF4C4, [(0, 0, -40)] * 3, anims, groups)

    # Enemy families: 14 actions (the handlers and their projectiles use 0-13), each a body step
    # and then a step with the spawn point (box 1) and the attack box (box 3).
    body = box(0, -32, 28, 32, 0)
    groups = [[body], [body, box(-4, -20, 8, 8, 1), box(-16, -32, 24, 32, 3)]]
    for i, name in enumerate(('niutou', 'baiwuchang', 'hunv', 'wuya', 'xiaogui', 'Tie', 'Lion', 'Wugong',
                              'bajie', 'QuestionsMark', 'snake', 'acaleph', 'xiejiang', 'bonelady',
                              'honghaier', 'bullKing', 'rulaifo')):
        aej('/Animation/%s.aej' % name, 28, 32, 0xF000 | (0x4 + i % 8) << 8 | 0x26,
            [(0, 0, -32)] * 2, [[(0, 20), (1, 20)] for _ in range(14)], groups)

    # Effects and skills: 20 actions of one 300 ms step, body box 0 and box 3 (the chain skill
    # reads box 3 of action 0; soul.trans draws up to action 17).
    groups = [[box(0, -16, 16, 16, 0), box(0, -16, 16, 16, 3)]]
    anims = [[(0, 30)] for _ in range(20)]
    for name in ('LevelUp', 'wk_at11', 'invincible', 'kingAdvent', 'enemy_dead', 'boss_die', 'bonus',
                 'bossline', 'bullKingFire'):
        aej('/Animation/%s.aej' % name, 16, 16, 0xFFF8, [(0, 0, -16)], anims, groups)
    trans('/Animation/bullet.trans', 'bullet', 8, 8, [(0, -4, -4)], anims, [[box(-4, -4, 8, 8, 0)]])
    for name in ('wk_eyes', 'stars', 'soul', 'bullet_effect'):
        trans('/Animation/%s.trans' % name, name, 16, 16, [(0, 0, -16)], anims, groups)


# ---------------------------------------------------------------- maps (ObjectPool)
def tilemap(path, cols, rows, tileset, layer0):
    d = s16(cols, rows) + struct.pack('>bbbb', 16, 16, tileset, tileset)
    for r in range(rows):
        for c in range(cols):
            d += s16(layer0(r, c))
    d += s16(*([0] * (cols * rows)))  # layer 1 empty
    write(path, d)


def make_maps():
    # battle: 16 x 20 tiles (256 x 320), a ground row of tile 1 (stored as 2) at the bottom
    for n in range(10):
        tilemap('/map/level%d' % n, 16, 20, 0, lambda r, c: 2 if r == 19 else 0)
    # village: 44 x 20 tiles (704 x 320), tile 0 everywhere, the last five rows tile 1
    tilemap('/village/level0', 44, 20, 1, lambda r, c: 2 if r >= 15 else 1)


# ---------------------------------------------------------------- levels and tables
# enemy kinds each level spawns; levelEnemyIds lists their families (EventTrack's findAnimByType keys)
LEVEL_KINDS = [(1, 2), (1, 5), (5, 10), (10, 14), (14, 16), (16, 21), (21, 23), (23, 30), (30, 34), (34, 38)]
FAMILY = {}
for _k in range(1, 46):
    FAMILY[_k] = (1 if _k <= 4 else 5 if _k <= 9 else 10 if _k <= 13 else 14 if _k in (14, 15, 26) else
                  16 if _k <= 19 else 20 if _k == 20 else 21 if _k <= 22 else 23 if _k in (23, 24, 27, 28) else
                  30 if 30 <= _k <= 33 else 34 if 34 <= _k <= 37 else 38 if 38 <= _k <= 41 else _k)


def row(t, kind_of_row, c2=0, kind=0, x=0, y=0, drop=0, speeds=(0, 0, 0), block=-1):
    # cols: 0 time, 1 type, 2 sprite id / icon, 3 kind, 4 variant, 5 speed, 6-9 x %, y %, range %,
    # aim % (type 2: scroll speeds in 6-8), 10-14 blocking ids (-1 none), 15 drops
    if kind_of_row == 2:
        return s16(t, 2, 0, 0, 0, 0, speeds[0], speeds[1], speeds[2], 0, -1, -1, -1, -1, -1, 0)
    return s16(t, kind_of_row, c2, kind, 0, 2, x, y, 70, 30, block, -1, -1, -1, -1, drop)


def make_levels():
    for n, (k1, k2) in enumerate(LEVEL_KINDS):
        rows = [row(0, 2, speeds=(1, 2, 3)),
                row(1, 0, 1, k1, 90, 20, 1), row(2, 0, 2, k2, 90, 50),  # drop 1: a skill pickup
                row(4, 1, 0),                                           # checkpoint, minimap icon 0
                row(1, 0, 3, k1, 90, 40), row(2, 0, 4, k2, 90, 10),
                row(4, 1, 1),
                row(1, 5)]                                              # end: result screen
        if n == 5:  # a script dialog, and the boss (kind 25, its own dialog 3); the end waits for it
            rows[3:3] = [row(1, 6, 0)]
            rows[-1:] = [row(1, 0, 25, 25, 90, 50), row(3, 5, block=25)]
        write('/data/lv%d.dat' % n, s16(len(rows)) + b''.join(rows))
    # enemy.dat: kind, variant, exp, range, cooldown, melee damage A-C, -, shot damage D-F, -, G, hp
    rows = [s16(k, 0, 5, 0, 0, 5, 5, 5, 0, 3, 3, 3, 0, 3, 20) for k in range(1, 46)]
    write('/data/enemy.dat', s16(len(rows)) + b''.join(rows))


# ---------------------------------------------------------------- strings, font, music
def strings(path, table, count, default):
    write(path, s16(count) + b''.join(utf(table.get(i, default % i)) for i in range(count)))


ABOUT = ' '.join([
    'About this game.', 'Fight through nine areas', 'and the village between them.',
    'Arrows or 2 4 6 8 move.', '5 or select attacks;', 'press it again for a combo.',
    '0, star and # cast the skills', 'in slots A, B and C.', '7 and 9 drink the potions.',
    '1 changes the stance.', 'The left soft key opens', 'the system menu,',
    'the right one the menu', 'of status, weapons,', 'magic and options.',
    'Enemies drop souls', 'that give HP, MP and gold,', 'and boxes that give', 'fire, shields and weapons.',
    'In the village buy potions,', 'merge weapons,', 'train skills and stats.',
    'Each area sends its enemies', 'in waves; the map at the top', 'shows how far the area goes.',
    'Some areas end with a boss,', 'whose bar shows the HP it has left.', 'A won area opens the next one',
    'and the game is saved.', 'The result counts the score,', 'the combos and the HP left,',
    'and a high rank earns', 'the weapon of the area.', 'Experience raises the level,',
    'and each level gives points', 'to spend on the stats in the village.', 'Skills cost MP',
    'and grow stronger when trained.', 'When the HP runs out', 'the area is lost.', 'Good luck.'])

LANG = {
    13: 'Start a new game?', 21: ABOUT, 23: ' - return to the title?',
    24: 'OK', 25: 'Cancel', 26: 'Esc', 18: 'OK', 19: 'Esc', 56: 'OK', 57: 'Esc', 58: 'OK', 78: 'OK', 92: 'OK', 29: 'Are you sure?', 40: 'Press any key',
    41: 'Cancel', 44: 'Select an area', 52: 'Enter this area?', 53: 'This area is locked.',
    54: 'Enter the village?', 55: 'Leave the village?', 62: 'Not enough gold.', 71: 'Apply the points?',
    83: 'Buy this?', 84: 'You cannot carry more.', 91: 'Equip this weapon?', 100: 'No reward.', 134: 'Skill upgraded!', 135: 'Shield gained!',
    136: 'New weapon found!', 137: 'Bonus!', 153: 'Needs a higher level.', 160: 'Volume',
}
for _i in range(35, 40):
    LANG[_i] = 'Loading hint %d.' % (_i - 34)
for _i in range(121, 129):
    LANG[_i] = 'Help page %d.' % (_i - 120)
for _i in range(138, 153):
    LANG[_i] = 'Speaker %d' % (_i - 137)
for _i in range(154, 160):
    LANG[_i] = 'Stage title %d' % (_i - 153)
for _i in range(63, 71):
    LANG[_i] = 'Stat %d' % (_i - 62)
for _i in range(72, 77):
    LANG[_i] = 'Skill %d description.' % (_i - 71)
for _i in range(85, 91):
    LANG[_i] = 'Status %d description.' % (_i - 84)


def make_texts():
    strings('/txt/lang.data', LANG, 161, 'Text %d')
    strings('/txt/gamelang.data', {155: 'Story, part one.', 156: 'Credits',
                                   157: 'Story, part two.', 158: 'Story, part three.'}, 159, 'Story line %d.')
    strings('/txt/village.data', {}, 16, 'Villager line %d.')
    strings('/txt/weapon_depict.data', {}, 18, 'Weapon %d.')
    # font.dat: header only, no glyphs, so every character falls back to the system font
    write('/txt/font.dat', struct.pack('<HBBHBBHI', 0, 12, 12, 18, 7, 0, 9, 0))
    # mission.mid: format 0, one track holding a tempo and the end of track one beat later
    track = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x60\xff\x2f\x00'
    write('/music/mission.mid', b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk'
          + struct.pack('>I', len(track)) + track)


if __name__ == '__main__':
    make_images()
    make_anus()
    make_frame_anims()
    make_maps()
    make_levels()
    make_texts()
