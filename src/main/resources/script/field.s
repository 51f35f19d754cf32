# 后山: wandering wolves and their enemy pool, the 灵芝 (tile trigger), a scripted battle (狼妖王),
# a bandit who may be fled from, flying allowed, and the locked road south (story unlock).
33 后山
35 field
36 168 72 d
38 21 4 d 72 120 ""
38 22 4 l 288 420 ""
38 23 4 r 72 400 ""
81 0 1 2
81 1 1 3
38 24 5 u 144 300 wolfking
38 25 1 l 264 216 bandit
47 12 12 herb
82 6 1 8 1 tovillage
82 6 18 10 18 gate
83 1
112 1
114 1
60 -1 0
34
if qpz == 1 seen
set qpz 1
65 "柳青：小心，前面有狼妖！\n用清魄咒可以一举扫清眼前的妖怪。" 0 0 0 0
94
133
label seen
