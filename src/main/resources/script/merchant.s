# 货郎: opens a shop (shop 1 items, shop 2 equipment).
58 "货郎：客官要些什么？" 1 3 杂货 兵器 不买了
if lastchoice == 0 items
if lastchoice == 1 arms
65 "货郎：慢走，常来啊！" 0 0 0 0
end
label items
109 1
end
label arms
109 2
