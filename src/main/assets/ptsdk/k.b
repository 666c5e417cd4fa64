# Mapping table: <processor id> <src GP code> <dst GP code> [arguments]
# processors: 1 mouse, 2 key, 3 touch, 4 stick, 5 swipe, 20 function, 21 original

# A: touch at x y
3 96 96 1600 800
# B: key code
2 97 97 62
# X: swipe from x y to x y at speed 0-100
5 99 99 400 600 1400 600 80
# left stick: touch around centre x y within radius
4 241 241 300 800 150
# right stick: mouse cursor
1 242 242
# functions: 1 mouse on/off, 2 mouse click, 3 menu, 4 tips
20 108 108 3
20 106 106 4
20 107 107 1
20 103 103 2
# left trigger as it is
21 243 243
# hat as dpad keys
21 19 19
21 20 20
21 21 21
21 22 22
