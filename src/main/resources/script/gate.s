# The road south (后山深处) needs the story unlock: the purchase is offered; while it is refused
# the road stays closed and the hero is sent back.
111
if lastvalue == 1 open
65 "前方是后山深处，需开启后续剧情。" 0 0 0 0
110
111
if lastvalue == 1 open
65 "剧情未开启，前路不通。" 0 0 0 0
36 168 360 u
end
label open
65 "后山深处的故事，敬请期待。" 0 0 0 0
36 168 360 u
