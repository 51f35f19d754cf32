# 村民 (王大叔): gives and takes money, items, equipment, skills, levels and exp; offers quest 2;
# renames the hero.
58 "王大叔：小师父，有何贵干？" 1 5 讨些盘缠 还些东西 请教武艺 除妖之事 改个法号
if lastchoice == 0 give
if lastchoice == 1 take
if lastchoice == 2 teach
if lastchoice == 3 quest
if lastchoice == 4 rename
end
label give
70 500 1
72 0 3 1
72 1 1 1
71 0 1 1
71 4 1 1
end
label take
90
if lastvalue < 100 poor
70 -100 1
67 0
if lastvalue < 1 noherb
72 0 -1 1
label noherb
66 0
if lastvalue < 1 nosword
71 0 -1 1
label nosword
end
label poor
65 "王大叔：你身上银两不够了，留着吧。" 0 0 0 0
end
label teach
73 0 3 1
75 0 1 1 1
76 0 50 1
58 "王大叔：这招烈火诀还要吗？" 1 2 还给你 留着
if lastchoice != 0 kept
74 0 3 1
label kept
end
label quest
89 2
if lastvalue == 2 thanks
65 "王大叔：后山的狼妖王伤了好多人，你能帮忙除掉它吗？" 0 0 0 0
84 2 1
end
label thanks
65 "王大叔：多亏你除掉了狼妖王！" 0 0 0 0
88 2
end
label rename
58 "王大叔：给你起个什么法号？" 1 2 慧明 明心
if lastchoice < 0 kept2
if lastchoice == 1 mingxin
125 0 慧明
goto named
label mingxin
125 0 明心
label named
65 "王大叔：好，以后就这么叫你了。" 0 0 0 0
label kept2
