# 青石村: seven NPCs, a tile trigger (the old stele), a trigger zone (the south road to the field).
33 青石村
35 village
if from == 1 south
if from == 2 teller
36 168 144 u
goto placed
label teller
36 100 336 l
goto placed
label south
36 168 384 u
label placed
set from 0
38 11 3 d 168 48 elder
38 12 2 r 72 144 merchant
38 13 1 l 264 144 giver
38 14 1 r 72 240 liuqing
38 15 1 l 264 240 fortune
38 16 1 r 72 336 teller
38 17 1 l 264 336 painter
47 12 12 stele
# the south road: a trigger zone (an invisible kind 4 unit) that runs tofield.s when walked into
38 18 6 d 156 440 ""
98 tofield
# no flying and no 清魄咒 in the village
83 0
112 0
77 0
119 fengmian
60 -1 0
34
