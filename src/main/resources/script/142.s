# 混沌秘境 (key 9 or menu tab 3): its own map and monsters; the stone circle at the south leads back.
33 混沌秘境
35 mijing
36 108 48 d
38 31 4 d 48 200 ""
38 32 4 l 168 240 ""
81 1 1 3
81 0 1 2
82 3 11 6 12 mjexit
83 0
112 1
114 1
60 330066 30
34
65 "混沌秘境：妖气弥漫，打败妖怪后从南边的石阵离开。" 0 0 0 0
