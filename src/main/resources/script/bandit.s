# 山贼: a scripted battle that may be fled; bandit2.s follows a win or an escape.
65 "山贼：此路是我开！留下买路财！" 0 0 0 0
79 0 0 -1 -1 bandit2 1 0
