# Tile trigger: the 灵芝, while quest 1 is open and the bag holds none.
89 1
if lastvalue != 1 none
67 8
if lastvalue > 0 none
65 "石缝里长着一株灵芝。" 0 0 0 0
72 8 1 1
85 1 1
end
label none
65 "石缝里空空如也。" 0 0 0 0
