# 柳青: joins the party, and leaves it again when asked.
if liuqing == 1 inparty
46 柳青 "我叫柳青，也要去后山除妖，一起走吧？" 2 -2
58 "带上柳青吗？" 1 2 同行 不必了
if lastchoice != 0 no
68 1
set liuqing 1
65 "柳青加入了队伍。" 0 0 0 0
end
label no
46 柳青 "那你多保重。" 2 -2
end
label inparty
58 "柳青：要我留在村里吗？" 1 2 留下 继续同行
if lastchoice != 0 stay
69 1
set liuqing 0
65 "柳青离开了队伍。" 0 0 0 0
label stay
