# 狼妖王: a scripted battle that cannot be fled; the win finishes quest 2.
89 2
if lastvalue == 2 gone
46 狼妖王 "哪来的小和尚，来得正好！" 0 0
79 3 -1 -1 -1 "" 0 0
87 2 1
52 24 1
end
label gone
65 "狼妖王已经被除掉了。" 0 0 0 0
