# 算命先生: the lottery (op 104 starts the spin); lastBet 0/1/2 decides the prize.
58 "算命先生：摇一摇签筒，试试手气？" 1 2 好 不了
if lastchoice != 0 no
104 "确定键开始！" 0
if lastBet == 2 big
if lastBet == 1 small
65 "算命先生：下下签，下次再来。" 0 0 0 0
end
label big
106 2 "上上签！"
70 300 1
end
label small
106 1 "中签。"
72 0 1 1
end
label no
65 "算命先生：有缘再会。" 0 0 0 0
