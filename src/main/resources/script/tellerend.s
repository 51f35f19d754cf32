# End (or skip) of the storyteller's show: the village is set up anew, which also ends every
# effect and disarms the back-button script.
65 "说书人：今日就讲到这里。" 0 0 0 0
set from 2
32 village
