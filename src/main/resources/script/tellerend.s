# End (or skip) of the storyteller's show: everything back to normal.
95 ""
63 -1 0 0 0 0
62 -1 0 0 -1
60 -1 0
118 -1 0
117 0
44 -1 0 0
101 0
102
119 fengmian
56 -1 0 0
65 "说书人：今日就讲到这里。" 0 0 0 0
