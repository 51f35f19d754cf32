# 说书人: staging — camera pans and sweeps, shake, fades, flashes, letterbox, NPC moves and
# animations, passability and music changes. The right soft key skips it (back-button script).
95 tellerend
65 "说书人：且听我讲一段画壁的故事……" 0 0 0 0
63 30 30 10 0 0
119 battle
39 180 400 4 4 1
42 10
43 -3 0 20 0
40 4 4 0
59 11 0
42 10
53 16 1 r 2
42 12
53 16 0 d 0
50 16 72 336 r
48 17 1 2 0
42 8
80 17 2
44 20 3 2
62 ffffff ff0000 50 20
42 20
62 -1 0 0 -1
60 000000 100
117 1 0
42 10
117 0
118 ffcc00 30
42 10
118 -1 0
60 -1 0
101 2
42 20
101 0
97 3 5 0
113 4 5 5 5 0
45 1
42 5
45 0
97 3 5 1
113 4 5 5 5 1
64 10
92 "说书人：欲知后事如何，且听下回分解。" 0 0 0
42 20
32 tellerend
