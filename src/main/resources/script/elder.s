# 老方丈: portrait dialog with a choice; offers, updates and finishes quest 1 (山中采药).
89 1
if lastvalue == 2 done
67 8
if lastvalue > 0 herb
89 1
if lastvalue >= 0 waiting
46 老方丈 "施主，大殿画壁突生异变，老衲正为此事发愁。" 3 -3
58 "方丈所言何事？" 1 2 愿闻其详 改日再说
if lastchoice != 0 bye
46 老方丈 "画中妖气需后山灵芝方能镇住。\n施主可愿替老衲走一趟？" 3 -3
84 1 0
89 1
if lastvalue < 0 refused
86 1
46 慧明 "弟子这就去后山。" 1 1
end
label refused
46 老方丈 "也罢，施主改变主意再来找老衲。" 3 -3
end
label waiting
46 老方丈 "灵芝长在后山，出村往南便是。" 3 -3
end
label herb
46 慧明 "方丈，灵芝采来了。" 1 1
72 8 -1 1
87 1 1
70 200 1
76 0 100 1
128 1 1 1
46 老方丈 "辛苦了。老衲再传你飞行之术（1键），后山可用。\n混沌秘境也已为你开启（9键）。" 3 -3
124 1
123 1
127 0 0 1
end
label done
46 老方丈 "修为之道，循序渐进。施主且看。" 3 -3
120 8
end
label bye
46 老方丈 "阿弥陀佛。" 3 -3
